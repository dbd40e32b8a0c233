/*
 * The ViewPager calls instantiateItem for pages near the current one. Each call gets a new Holder
 * from the creator, builds its view, fills it with the item at that position and adds it to the
 * container. The view itself is returned as the page's key, which is why isViewFromObject compares
 * by identity and destroyItem removes that same object.
 */
package com.pelraro.qs.widget.convenientbanner.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelraro.qs.widget.convenientbanner.holder.CBViewHolderCreator;
import com.pelraro.qs.widget.convenientbanner.holder.Holder;
import com.pelraro.qs.widget.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * Builds one banner page per item through a fresh Holder from the creator; a tap on a page hands
 * its position to the click listener.
 */
public class CBPageAdapter<T> extends PagerAdapter {

    private final CBViewHolderCreator holderCreator;
    private final List<T> mDatas;
    private OnItemClickListener onItemClickListener;

    public CBPageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, final int position) {
        // The cast is unchecked, so the creator's holders must accept items of type T.
        Holder<T> holder = (Holder<T>) holderCreator.createHolder();
        View view = holder.createView(container.getContext());
        holder.UpdateUI(container.getContext(), position, mDatas.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is fixed when the page is built; pages are rebuilt after a data
                    // change.
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        // The view has to be added to the container here, as the PagerAdapter contract requires of
        // instantiateItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, since the list is changed in place.
        return POSITION_NONE;
    }
}
