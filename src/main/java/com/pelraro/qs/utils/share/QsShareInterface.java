/*
 * Share actions that every share model implements for Weibo, WeChat and QQ.
 */
package com.pelraro.qs.utils.share;

import com.pelraro.sdk.social.events.ShareData;

public interface QsShareInterface {
    void shareToWeiBo();
    void shareToWeChat(ShareData.WeChatShareData.Channel channel);
    void shareToQQ();
}
