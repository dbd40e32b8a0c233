/*
 * Shares an ad campaign banner to Weibo, WeChat or QQ by building a payload from the AdData it was
 * given and handing it to SharePostHelper. Weibo and WeChat first load the banner image
 * asynchronously and share from the loader callback, using the bundled rectangle icon when the
 * load fails. QQ receives the image URL as it stands instead of a bitmap. Every target uses the
 * link chosen by getShareLink.
 */
package com.pelraro.qs.utils.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelraro.qs.R;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.data.AdData;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Keeps the context, ad and helper for its whole life, and reads the ad's fields each time a share
 * method runs, so changes to the AdData object show up in later shares.
 */
public class BannerCampaignShareModel implements QsShareInterface {

    private static final String TAG = "BannerCampaignShareModel";
    private Context context;
    private SharePostHelper mSharePostHelper;
    private AdData adData;

    public BannerCampaignShareModel(Context context, AdData adData, SharePostHelper sharePostHelper) {
        this.context = context;
        this.adData = adData;
        this.mSharePostHelper = sharePostHelper;
    }

    @Override
    public void shareToWeiBo() {
        String msg = String.format("%s,url = %s,tile = %s", "shareToWeiBo", adData.share_link, adData.title);
        Log.d(TAG, msg);

        String path = adData.img;
        // The post is made inside the callback, so shareToWeiBo returns before anything is shared,
        // and a cancelled load shares nothing. The Weibo text is the ad title, a space, then the
        // share link.
        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.d(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.d(TAG, "onLoadingFailed");
                // A failed load still produces a share, using the bundled icon in place of the
                // banner.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                mSharePostHelper.shareToWB(context, bitmap, adData.title + " " + getShareLink());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d(TAG, "onLoadingComplete");
                mSharePostHelper.shareToWB(context, loadedImage, adData.title + " " + getShareLink());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.d(TAG, "onLoadingCancelled");
            }
        } );
    }

    @Override
    public void shareToWeChat(final ShareData.WeChatShareData.Channel channel) {
        String msg = String.format("%s,channel = %s,url = %s,tile = %s", "shareToWeChat", channel, adData.share_link, adData.title);
        Log.d(TAG, msg);

        // This load goes through the loader that AppGlobal holds, not ImageLoader.getInstance() as
        // the Weibo path does.
        AppGlobal.getInstance().getImageLoader().loadImage(adData.img, new ImageLoadingListener() {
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
                // The thumbnail is forced to exactly 150 by 150 with filtering, and the aspect
                // ratio is not kept, so a 600 by 300 banner becomes a squashed square.
                Bitmap newThumbBitmap = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                shareWeChatInternal(channel, newThumbBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Sends the banner as a link with title and content, appending a space to each. Both callbacks
     * of shareToWeChat end here with different bitmaps.
     */
    private void shareWeChatInternal(ShareData.WeChatShareData.Channel channel, Bitmap bm) {
        ShareData.WeChatShareData shareData = new ShareData.WeChatShareData();
        shareData.provider = Provider.WeChat;
        shareData.channel = channel;
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.shareUrl = getShareLink();
        shareData.shareTitle = adData.title + " ";
        shareData.shareContent = adData.content + " ";
        shareData.thumb = bm;
        mSharePostHelper.shareToWX(context, shareData);
    }

    @Override
    public void shareToQQ() {
        String msg = String.format("%s,url = %s,tile = %s", "shareToQQ", adData.share_link, adData.title);
        Log.d(TAG, msg);

        // QQ gets the image as a URL rather than a bitmap, so nothing is loaded here and the
        // helper is called straight away.
        String path = adData.img;
        ShareData shareData = new ShareData();
        shareData.provider = Provider.QQ;
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.shareUrl = getShareLink();
        shareData.shareTitle = adData.title + " ";
        shareData.shareContent = adData.title + " ";
        shareData.thumbUrl = path;
        mSharePostHelper.shareToQQ(context, shareData);
    }

    /**
     * Prefers share_link and falls back to link when share_link is null or empty. For example,
     * share_link "" with link "L" gives "L".
     */
    public String getShareLink() {
        return !TextUtils.isEmpty(adData.share_link) ? adData.share_link : adData.link;
    }
}
