package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base adapter over a list of items of one type, shown in a list view of type V.
 */
public abstract class QSBaseAdapter<T, V extends AbsListView> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected LayoutInflater mLayoutInflater;

    public QSBaseAdapter(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getItem never see null.
        this.list = list == null ? new ArrayList<T>() : list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fades an image in the first time its URI is shown; later displays of the same URI are
     * immediate.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized: one record for the whole process, shared by all adapters and
         * the loader's threads. Entries are never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Failed loads and non-image views are neither animated nor recorded, so a later
            // successful load still fades in.
            if (loadedImage != null && view instanceof ImageView) {
                if (!displayedImages.contains(imageUri)) {
                    // Fades in over 500 ms.
                    FadeInBitmapDisplayer.animate(view, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
