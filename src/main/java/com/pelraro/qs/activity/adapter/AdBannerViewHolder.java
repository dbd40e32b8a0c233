/*
 * Supplies the page view for one ad in the convenient banner. createView makes a bare ImageView
 * and keeps it, and UpdateUI loads the ad's img URL into that same view, showing a loading image
 * until the picture arrives. So createView must run before UpdateUI, and each holder backs a
 * single page.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.widget.convenientbanner.holder.Holder;

/**
 * One ad banner page: the ad's image filling the page.
 */
public class AdBannerViewHolder implements Holder<AdData> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdData data) {
        ImageLoaderUtils.displayImage(data.img, imageView, R.mipmap.image_loading_retangle);
    }
}
