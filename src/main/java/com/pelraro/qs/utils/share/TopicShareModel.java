/*
 * Shares a topic to Weibo, WeChat and QQ. Each method builds text from a localized title, the
 * topic's name and the link from getShareLink, then hands it to SharePostHelper. Weibo and WeChat
 * use the bundled rectangle icon as the thumbnail, and QQ gets no thumbnail URL.
 */
package com.pelraro.qs.utils.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.pelraro.qs.R;
import com.pelraro.qs.core.SettingsManager;
import com.pelraro.qs.data.TopicDataByTag;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;

public class TopicShareModel implements QsShareInterface {

    public static final String TAG = "TopicShareModel";
    private static final String SHARE_LINK_FORMAT = "%s/topics/%s";

    private TopicDataByTag topicData;
    private Context context;
    private String topicId;
    private SharePostHelper mSharePostHelper;

    public TopicShareModel(Context context, TopicDataByTag topicDataByTag, String id,SharePostHelper sharePostHelper) {
        this.context = context;
        this.topicData = topicDataByTag;
        this.topicId = id;
        this.mSharePostHelper = sharePostHelper;
    }
    @Override
    public void shareToWeiBo() {
        Log.d(TAG, "shareToWeiBo");

        Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
        // Weibo takes one string: the localized title, " : ", the topic name, a space and the
        // encoded link.
        String content = String.format("%s : %s %s", context.getResources().getString(R.string.topic_share_title), topicData.name, getShareLink());
        mSharePostHelper.shareToWB(context, defaultThumb, content);
    }

    @Override
    public void shareToWeChat(ShareData.WeChatShareData.Channel channel) {
        Log.d(TAG, "shareToWeChat,channel = " + channel);
        ShareData.WeChatShareData shareData = new ShareData.WeChatShareData();
        shareData.channel = channel;

        // Session shares use the localized title as the title, and timeline shares use the topic
        // name for both title and content. Any other channel leaves both unset, while the URL,
        // method and thumbnail are still filled in.
        switch (channel) {
            case WXSceneSession:
                shareData.shareTitle = context.getResources().getString(R.string.topic_share_title) + " ";
                shareData.shareContent = topicData.name + " ";
                break;
            case WXSceneTimeline:
                shareData.shareTitle = topicData.name + " ";
                shareData.shareContent = topicData.name + " ";
                break;
        }
        shareData.shareUrl = getShareLink();
        shareData.method = ShareData.Method.shareURLandContent;

        Bitmap defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.heha_icon_retangle);
        shareData.thumb = defaultThumb;

        mSharePostHelper.shareToWX(context, shareData);
    }

    @Override
    public void shareToQQ() {

        Log.d(TAG, "shareToQQ");

        // path is never assigned, so thumbUrl is always null and QQ gets no image.
        String path = null;
        final ShareData shareData = new ShareData();
        shareData.provider = Provider.QQ;
        shareData.method = ShareData.Method.shareURLandContent;

        shareData.shareUrl = getShareLink();
        shareData.shareTitle = context.getResources().getString(R.string.topic_share_title) + " ";
        shareData.shareContent = topicData.name + " ";
        shareData.thumbUrl = path;

        mSharePostHelper.shareToQQ(context, shareData);
    }

    /**
     * Joins webUrl and topicId, then percent-encodes the result. With topicId "a b", the link ends
     * in "/topics/a%20b", while ':' and '/' in webUrl stay as they are because they are in
     * ALLOWED_URI_CHARS.
     */
    public String getShareLink() {
        return Uri.encode(String.format(SHARE_LINK_FORMAT, SettingsManager.getInstance().webUrl, topicId), ShareUtils.ALLOWED_URI_CHARS).toString();
    }
}
