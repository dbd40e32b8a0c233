package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters that hold their own data: the context and an inflater for the rows.
 */
public abstract class BaseListViewAdapter extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;

    public BaseListViewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        // Stays null unless a subclass overrides it. The item id is just the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
