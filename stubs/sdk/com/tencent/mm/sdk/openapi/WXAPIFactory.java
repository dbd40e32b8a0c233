/* Stand-in for the Tencent WeChat open SDK (com.tencent.mm.sdk), which no package registry serves: only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * The api reports whether the WeChat app is on the device. When it is, sendReq hands a message
 * to that app as an Intent addressed to its package, the message's fields as extras, and returns
 * true; otherwise it delivers nothing and returns false. A sign-in request is never delivered, and
 * no WeChat reply ever arrives.
 */
public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored, unlike in the WeChat SDK.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return isWXAppInstalled();
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Never calls the handler; the WeChat SDK passes WeChat's reply to onResp.
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req) || !isWXAppInstalled()) {
                    return false;
                }
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                WXMediaMessage.IMediaObject media = send.message.mediaObject;
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .setType(media instanceof WXImageObject ? "image/jpeg" : "text/plain")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("transaction", send.transaction).putExtra("scene", send.scene)
                        .putExtra("title", send.message.title).putExtra("description", send.message.description)
                        .putExtra("thumbData", send.message.thumbData);
                if (media instanceof WXWebpageObject) {
                    intent.putExtra("webpageUrl", ((WXWebpageObject) media).webpageUrl);
                } else if (media instanceof WXTextObject) {
                    intent.putExtra("text", ((WXTextObject) media).text);
                } else if (media instanceof WXImageObject) {
                    intent.putExtra("imageData", ((WXImageObject) media).imageData);
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                // Installed is enough here; the WeChat SDK also checks the WeChat version.
                return isWXAppInstalled();
            }
        };
    }
}
