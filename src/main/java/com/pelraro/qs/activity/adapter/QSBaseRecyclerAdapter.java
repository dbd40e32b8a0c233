/*
 * Base for RecyclerView adapters that hold a list of items and route row clicks to a single
 * OnItemClickListener by position. It can also switch the refreshing spinner of several
 * SwipeRefreshLayouts at once. Subclasses supply onCreateViewHolder, and onBindViewHolder here
 * only attaches the click listener.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class QSBaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter {

    private final static String TAG = "QSBaseRecyclerAdapter";

    protected LayoutInflater mLayoutInflater;
    protected Context context;
    protected List<T> mData;
    protected OnItemClickListener mOnItemClickListener;
    protected List<SwipeRefreshLayout> mSwipeRefreshLayouts;

    public QSBaseRecyclerAdapter(Context context) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        // setData turns null into an empty list, so mData is never null after either constructor.
        setData(null);
    }

    public QSBaseRecyclerAdapter(Context context, List<T> mData) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.setData(mData);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Adds to the held list itself, which is the caller's own list if one was passed in, then
     * redraws every row. newData must not be null.
     */
    public void append(List<T> newData) {
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; callers must call notifyDataSetChanged for the rows to
     * disappear.
     */
    public void clearAllData() {
        mData.clear();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(mOnItemClickListener != null && holder.itemView != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(position);
                }
            });
        }
    }

    /**
     * Each call replaces the earlier set of layouts rather than adding to it.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout... swipeLayouts) {
        mSwipeRefreshLayouts = new ArrayList<>();
        for (SwipeRefreshLayout srl : swipeLayouts) {
            mSwipeRefreshLayouts.add(srl);
        }
    }

    /**
     * Does nothing until setSwipeRefreshLayout has supplied at least one layout.
     */
    public void setSwipeRefreshLayoutStatus(boolean enable) {
        if (mSwipeRefreshLayouts == null || mSwipeRefreshLayouts.isEmpty()) {
            return;
        }
        for (SwipeRefreshLayout layout : mSwipeRefreshLayouts) {
            layout.setRefreshing(enable);
        }
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
    }

    public T getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
