/*
 * Shares a post to Weibo, WeChat or QQ through SharePostHelper, the same way the place share model
 * does. The thumbnail is the post's first image path. Weibo and WeChat load it as a bitmap and use
 * the bundled icon when there is no image or the load fails, while QQ receives the path as a URL.
 * The shared link is the post page URL built from the configured web URL and the post id. The post
 * text is used as the Weibo message and as the content for WeChat and QQ.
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
import com.pelraro.qs.data.PostData;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PostDetailShareModel implements QsShareInterface {

    public static final String TAG = "PostDetailShareModel";
    private Context context;
    private SharePostHelper mSharePostHelper;
    private PostData postData;

    /**
     * Takes the web base URL and the post id, giving for example "W/posts/42". The post title is
     * not part of the link.
     */
    private static final String SHARE_LINK_FORMAT = "%s/posts/%s";

    public PostDetailShareModel(Context context, PostData postData, SharePostHelper sharePostHelper) {
        this.context = context;
        this.postData = postData;
        this.mSharePostHelper = sharePostHelper;
    }

    @Override
    public void shareToWeiBo() {
        Log.d(TAG, "shareToWeiBo");

        // Null when the post has no usable image. The loader is called even then, so the icon
        // reaches the share through the null check in onLoadingComplete.
        String path = getPostDetailThumbPath();
        // A null path from a post with no images completes with a null bitmap, which shares the
        // default icon.
        ImageLoader.getInstance().loadImage(path, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The Weibo text is the post content, a space, then the encoded post URL, the same
                // on both paths. A cancelled load shares nothing.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                mSharePostHelper.shareToWB(context, bitmap, postData.content + " " + getPostDetailUrl());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap bitmap = loadedImage != null ? loadedImage : BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
                mSharePostHelper.shareToWB(context, bitmap, postData.content + " " + getPostDetailUrl());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        } );
    }

    @Override
    public void shareToWeChat(ShareData.WeChatShareData.Channel channel) {
        Log.d(TAG, "shareToWeChat channel = " + channel);

        String path = getPostDetailThumbPath();
        // An empty or null path shares the bundled icon at once instead of going through the
        // loader.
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
                    // The thumbnail is stretched or squashed to exactly 150 by 150 pixels.
                    Bitmap newThumbBitmap = Bitmap.createScaledBitmap(loadedImage, 150, 150, true);
                    shareWeChatInternal(channel, newThumbBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    public void shareWeChatInternal(ShareData.WeChatShareData.Channel channel, Bitmap bm) {
        ShareData.WeChatShareData shareData = new ShareData.WeChatShareData();
        shareData.channel = channel;
        // Falls back to the post_detail_default_title string when the title is null or empty, the
        // same rule shareToQQ applies. The content is the post text with a trailing space.
        shareData.shareTitle = TextUtils.isEmpty(postData.title) ? context.getResources().getString(R.string.post_detail_default_title) : postData.title;
        shareData.shareContent = postData.content + " ";
        shareData.shareUrl = getPostDetailUrl();
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.thumb = bm;
        mSharePostHelper.shareToWX(context, shareData);
    }

    @Override
    public void shareToQQ() {
        Log.d(TAG, "shareToQQ");
        String path = getPostDetailThumbPath();

        ShareData shareData = new ShareData();
        shareData.provider = Provider.QQ;
        shareData.method = ShareData.Method.shareURLandContent;
        shareData.shareUrl = getPostDetailUrl();
        shareData.shareTitle = TextUtils.isEmpty(postData.title) ? context.getResources().getString(R.string.post_detail_default_title) : postData.title;
        shareData.shareContent = postData.content + " ";
        // May be null for a post without images, and is passed through unchanged.
        shareData.thumbUrl = path;
        mSharePostHelper.shareToQQ(context, shareData);
    }

    private String getPostDetailThumbPath() {
        String path = null;
        // Only the first image counts, and only if its path is non-empty. A later image is never
        // used as a substitute.
        if (postData.images != null && postData.images.size() > 0 && !TextUtils.isEmpty(postData.images.get(0).path)) {
            path = postData.images.get(0).path;
        }
        return path;
    }

    private String getPostDetailUrl() {
        String shareLink = String.format(SHARE_LINK_FORMAT, SettingsManager.getInstance().webUrl, postData.id);
        // Encodes the same way as the place share link. Characters outside the listed set,
        // letters, digits and Uri's unreserved characters are percent-encoded as UTF-8, while an
        // existing '%' escape is left as is.
        return Uri.encode(shareLink, "@#&=*+-_.,:!?()/~'%").toString();
    }
}
