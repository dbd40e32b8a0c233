/*
 * Describes one share request: how to share (Method), which provider, URL, title, content and a
 * thumbnail given as URL or Bitmap. The nested WeiBoShareData and WeChatShareData subclasses only
 * preset provider, and WeChatShareData adds the target channel.
 */
package com.pelraro.sdk.social.events;

import android.graphics.Bitmap;

import com.pelraro.sdk.social.core.Provider;

public class ShareData {

    /**
     * Sets provider after super() so the base constructor cannot overwrite it.
     */
    public static class WeiBoShareData extends ShareData{
        public WeiBoShareData(){
            super();
            this.provider = Provider.Weibo;
        }
    }

    public static class WeChatShareData extends ShareData {

        /**
         * Session targets a chat, Timeline targets the moments feed; channel stays null until set.
         */
        public enum Channel {
            WXSceneSession,
            WXSceneTimeline
        }

        public Channel channel;

        public WeChatShareData() {
            super();
            this.provider = Provider.WeChat;
        }
    }


    public Method method;
    public Provider provider;
    public String shareUrl;
    public String shareContent;
    public String shareTitle;
    public String thumbUrl;
    public Bitmap thumb;

    public ShareData(){
    }

    @Override
    public String toString(){
        // method, provider and the thumb Bitmap are not included in the text.
        return String.format("shareUrl = %s,shareTitle = %s,shareContent = %s,thumbUrl = %s",shareUrl,shareTitle,shareContent,thumbUrl);
    }

    public static enum Method{
        shareURLandContent,
        shareTextOnly,
        shareImage
    }
}
