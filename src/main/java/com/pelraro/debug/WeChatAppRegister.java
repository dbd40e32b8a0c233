/*
 * Broadcast receiver that, for any intent it receives, creates a WeChat API object with a null app
 * id and then registers SocialConstants.WX_APP_ID on it; the intent's contents are never read.
 */
package com.pelraro.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelraro.sdk.social.core.SocialConstants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("WeChatAppRegister onReceive");

        // 将应用的appId注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(SocialConstants.WX_APP_ID);
    }
}
