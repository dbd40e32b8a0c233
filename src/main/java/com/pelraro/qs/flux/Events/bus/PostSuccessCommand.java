/*
 * Bus command that reports a successful post. It holds two optional ShareData payloads, each set
 * only through its own setter and null until then, plus the source the post was created from.
 */
package com.pelraro.qs.flux.Events.bus;

import com.pelraro.qs.core.CreatePostFromSource;
import com.pelraro.sdk.social.events.ShareData;

public class PostSuccessCommand extends QSCommand {

    public static final String TAG = "PostSuccessCommand";

    private ShareData.WeiBoShareData mWeiBoShareData;

    public ShareData.WeiBoShareData getWeiBoShareData() {
        return mWeiBoShareData;
    }

    public void setWeiBoShareData(ShareData.WeiBoShareData shareData) {
        this.mWeiBoShareData = shareData;
    }

    private ShareData.WeChatShareData mWeChatShareData;

    public ShareData.WeChatShareData getWeChatShareData() {return mWeChatShareData;}

    public void setWeChatShareData(ShareData.WeChatShareData weChatShareData) {
        this.mWeChatShareData = weChatShareData;
    }

    /**
     * Starts as Unknown, so the no-argument constructor yields Unknown; the second constructor or
     * setFromSource replaces it, with no null check.
     */
    private CreatePostFromSource fromSource = CreatePostFromSource.Unknown;

    public void setFromSource(CreatePostFromSource fromSource) {
        this.fromSource = fromSource;
    }

    public CreatePostFromSource getFromSource() {
        return fromSource;
    }

    public PostSuccessCommand() {
        super();
    }

    public PostSuccessCommand(CreatePostFromSource fromSource) {
        super();
        this.fromSource = fromSource;
    }

}
