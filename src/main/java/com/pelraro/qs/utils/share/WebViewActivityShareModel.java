/*
 * Shares a web page described by a serializable bean. The constructor picks the share URL once and
 * encodes it. Weibo and WeChat load the thumbnail through the app's image loader and share from
 * the load callback, falling back to the bundled icon if loading fails. QQ is given the thumbnail
 * URL directly. A cancelled image load shares nothing.
 */
package com.pelraro.qs.utils.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.pelraro.qs.R;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

public class WebViewActivityShareModel implements QsShareInterface{
    public static final String TAG = "WebViewActivityShareModel";
    private String encodedShareUrl;
    private Context context;
    private WebViewActivityShareBean mBean;
    private SharePostHelper mSharePostHelper;
    public WebViewActivityShareModel(Context context, WebViewActivityShareBean bean,SharePostHelper sharePostHelper) {
        this.context = context;
        mBean = bean;
        mSharePostHelper = sharePostHelper;
        // shareUrl is used if set, otherwise loadUrl, and the chosen URL is encoded with the same
        // allowed characters as the topic links.
        encodedShareUrl = Uri.encode(mBean.shareUrl == null ? mBean.loadUrl : mBean.shareUrl, ShareUtils.ALLOWED_URI_CHARS).toString();
    }

    @Override
    public void shareToWeiBo() {
        // Built before the image load starts, so the callback shares this fixed text: content, a
        // space, then the encoded URL.
        final String shareString = String.format("%s %s", mBean.contentString, encodedShareUrl);
        // The share happens later in a loader callback, not before this method returns. Only the
        // failed and complete callbacks share anything.
        AppGlobal.getInstance().getImageLoader().loadImage(mBean.thumbUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                mSharePostHelper.shareToWB(context, defaultBitmap, shareString);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mSharePostHelper.shareToWB(context, loadedImage, shareString);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }



    @Override
    public void shareToWeChat(final ShareData.WeChatShareData.Channel channel) {
        final String content = mBean.contentString + " " + mBean.shareUrl;
        AppGlobal.getInstance().getImageLoader().loadImage(mBean.thumbUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                shareWeChatInternal(channel, defaultThumb);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Scales to 150x150 whatever the source aspect ratio, with filtering on for
                // smoother scaling. The fallback icon on the failure path is sent unscaled.
                Bitmap newThumbBitmap = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                shareWeChatInternal(channel, newThumbBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Both callback paths end here, so the WeChat payload is the same apart from the thumbnail. It
     * carries the encoded URL and the bean's title and content.
     */
    private void shareWeChatInternal(ShareData.WeChatShareData.Channel channel, Bitmap thumb) {
        ShareData.WeChatShareData shareData = new ShareData.WeChatShareData();
        shareData.provider = Provider.WeChat;
        shareData.channel = channel;
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.shareUrl = encodedShareUrl;
        shareData.shareTitle = mBean.shareTitle;
        shareData.shareContent = mBean.contentString;
        shareData.thumb = thumb;

        mSharePostHelper.shareToWX(context, shareData);
    }

    @Override
    public void shareToQQ() {

        final ShareData shareData = new ShareData();
        shareData.provider = Provider.QQ;
        shareData.method = ShareData.Method.shareURLandContent;

        shareData.shareUrl = encodedShareUrl;
        shareData.shareTitle = mBean.shareTitle;
        shareData.shareContent = mBean.contentString;
        // QQ gets the thumbnail URL as is, so nothing is loaded locally on this path.
        shareData.thumbUrl = mBean.thumbUrl;

        mSharePostHelper.shareToQQ(context, shareData);
    }

    /**
     * Being Serializable, the bean can be placed in an Intent extra or a Bundle. Its fields are
     * private, so only this outer class reads them.
     */
    public static class WebViewActivityShareBean implements Serializable{
        private String loadUrl;
        private String shareUrl;
        private String titleString;
        private String shareTitle;
        private String thumbUrl;
        private String contentString;
        /**
         * Note the argument order: content comes before the thumbnail URL, which is stored in
         * thumbUrl.
         */
        public WebViewActivityShareBean(String loadUrl, String
                shareUrl, String titleString, String shareTitle,String contentString, String thumb) {
            this.loadUrl = loadUrl;
            this.shareUrl = shareUrl;
            this.titleString = titleString;
            this.shareTitle = shareTitle;
            this.contentString = contentString;
            this.thumbUrl = thumb;
        }
    }
}
