/*
 * Shares a place to Weibo, WeChat or QQ through SharePostHelper. The thumbnail is the place's
 * first image path, if it has one. Weibo and WeChat turn that path into a bitmap through the image
 * loader and use the bundled icon when there is no path or the load fails. QQ passes the path on
 * as a URL. All three targets link to the page URL that getPoiDetailUrl builds from the configured
 * web URL, the place id and the place name.
 */
package com.pelraro.qs.utils.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelraro.qs.R;
import com.pelraro.qs.core.SettingsManager;
import com.pelraro.qs.data.POIData;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PoiDetailShareModel implements QsShareInterface {

    public static final String TAG = "PoiDetailShareModel";
    private Context context;
    private SharePostHelper mSharePostHelper;
    private POIData poiData;

    /**
     * Takes the web base URL, the place id and the place name in that order, giving for example
     * "W/places/12/Tea House" before encoding.
     */
    private static final String SHARE_LINK_FORMAT = "%s/places/%s/%s";

    public PoiDetailShareModel(Context context, POIData poiData, SharePostHelper sharePostHelper) {
        this.context = context;
        this.poiData = poiData;
        this.mSharePostHelper = sharePostHelper;
    }

    @Override
    public void shareToWeiBo() {
        Log.d(TAG, "shareToWeiBo");

        // May be null when the place has no usable first image; the loader then completes with a
        // null bitmap and the default icon is shared.
        String path = getPoiDetailThumbPath();
        // The Weibo text is the place name, a space, then the encoded page URL. The share happens
        // in a callback after shareToWeiBo has returned, and a cancelled load shares nothing.
        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.d(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d(TAG, "onLoadingFailed");
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                // On failure the bundled icon is used, so the share still goes out with the same
                // text.
                mSharePostHelper.shareToWB(context, bitmap, poiData.name + " " + getPoiDetailUrl());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d(TAG, "onLoadingComplete");
                // The null check is needed because a null path can still reach this callback, as
                // the note above the load explains.
                Bitmap bitmap = loadedImage != null ? loadedImage : BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                mSharePostHelper.shareToWB(context, bitmap, poiData.name + " " + getPoiDetailUrl());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.d(TAG, "onLoadingCancelled");
            }
        } );
    }

    @Override
    public void shareToWeChat(ShareData.WeChatShareData.Channel channel) {
        Log.d(TAG, "shareToWeChat channel = " + channel);

        String path = getPoiDetailThumbPath();
        // Unlike Weibo, WeChat skips the loader when there is no path and shares the bundled icon
        // at once.
        if (TextUtils.isEmpty(path)) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
            shareWeChatInternal(channel, defaultBitmap);
        } else {
            ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                    shareWeChatInternal(channel, bitmap);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Scaled to a fixed 150 by 150 square whatever the shape of the source image.
                    Bitmap newThumbBitmap = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                    shareWeChatInternal(channel, newThumbBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Uses the poi_detail_default_content string when the description is null or empty, the same
     * rule as shareToQQ. The title is the name followed by a space.
     */
    public void shareWeChatInternal(ShareData.WeChatShareData.Channel channel, Bitmap bm) {
        ShareData.WeChatShareData shareData = new ShareData.WeChatShareData();
        shareData.channel = channel;
        shareData.shareTitle = poiData.name + " ";
        shareData.shareContent = TextUtils.isEmpty(poiData.description) ? context.getResources().getString(R.string.poi_detail_default_content) : poiData.description;
        shareData.shareUrl = getPoiDetailUrl();
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.thumb = bm;
        mSharePostHelper.shareToWX(context, shareData);
    }

    @Override
    public void shareToQQ() {
        Log.d(TAG, "shareToQQ");
        // May be null for a place with no usable image. It is passed to QQ unchanged as thumbUrl.
        String path = getPoiDetailThumbPath();

        ShareData shareData = new ShareData();
        shareData.provider = Provider.QQ;
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.shareUrl = getPoiDetailUrl();
        shareData.shareTitle = poiData.name + " ";
        shareData.shareContent = TextUtils.isEmpty(poiData.description) ? context.getResources().getString(R.string.poi_detail_default_content) : poiData.description;
        shareData.thumbUrl = path;
        mSharePostHelper.shareToQQ(context, shareData);
    }

    private String getPoiDetailThumbPath() {
        String path = null;
        // Only the first image is considered, and only when the list exists, is non-empty and that
        // image's path is non-empty. Otherwise the result is null.
        if (poiData.images != null && poiData.images.size() > 0 && !TextUtils.isEmpty(poiData.images.get(0).path)) {
            path = poiData.images.get(0).path;
        }
        Log.d(TAG, "image path = " + path);
        return path;
    }

    private String getPoiDetailUrl() {
        String shareLink = String.format(SHARE_LINK_FORMAT, SettingsManager.getInstance().webUrl, poiData.id, poiData.name);
        // Percent-encodes every character except letters, digits, Uri's unreserved characters and
        // the listed ones. This keeps the ':' and '/' of the base URL, while a space in the name
        // becomes "%20": "W/places/12/Tea House" gives "W/places/12/Tea%20House". Because '%' is
        // kept, an escape already present in the name passes through untouched.
        return Uri.encode(shareLink, "@#&=*+-_.,:!?()/~'%").toString();
    }
}
