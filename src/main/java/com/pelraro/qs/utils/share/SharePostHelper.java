/*
 * Wraps SocialManager for the share models. Each method checks that the target app is installed,
 * passes the payload on if it is, and otherwise shows a short toast. Instances come only from
 * register. A listener, which must also be a Context, is handed to the SocialManager singleton.
 * Both Weibo methods require that listener, while the WeChat and QQ methods do not check for it.
 * unRegister clears it again.
 */
package com.pelraro.qs.utils.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelraro.qs.R;
import com.pelraro.qs.core.GPSLocationManager;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;

public class SharePostHelper {

    public static final String TAG = "SharePostHelper";
    /**
     * Set only through setSocialManagerListener. Its presence is what the Weibo methods and
     * unRegister test.
     */
    private SocialManager.SocialManagerListener mListener;

    private SharePostHelper() {}

    public static SharePostHelper register() {
        SharePostHelper sharePostHelper = new SharePostHelper();
        return sharePostHelper;
    }

    /**
     * A null listener is accepted and leaves the helper without one, after which both shareToWB
     * methods throw IllegalStateException.
     */
    public static SharePostHelper register(SocialManager.SocialManagerListener listener) {
        SharePostHelper sharePostHelper = new SharePostHelper();
        if (listener != null) {
            sharePostHelper.setSocialManagerListener(listener);
        }
        return sharePostHelper;
    }

    public void unRegister() {
        if (mListener != null) {
            // Acts on the shared SocialManager singleton, and does nothing if this helper never
            // set a listener.
            SocialManager.getInstance().removeListener();
        }
    }
    public void setSocialManagerListener(SocialManager.SocialManagerListener listener) {
        // The listener must also be a Context because it is passed to SocialManager.setListener as
        // one. Anything else throws ClassCastException before mListener changes.
        if(!(listener instanceof Context)) {
            throw new ClassCastException("Social Manager must be instanceOf context");
        } else {
            Log.d(TAG, "listener instanceof context");
        }

        mListener = listener;
        SocialManager.getInstance().setListener((Context) mListener);
    }

    public void shareToWB(Context context, Bitmap bm, String msg) {
        if (mListener == null) {
            throw new IllegalStateException("must be set Social Manager listener!");
        }

        if(SocialManager.getInstance().isAppInstalled(Provider.Weibo)) {
            // Weibo share args: title (left empty), text, latitude, longitude
            String text = "";
            String recode_status_id = msg;

            // Coordinates are read from GPSLocationManager at the moment of sharing and sent as
            // their String.valueOf text.
            String lat = String.valueOf(GPSLocationManager.getInstance().latitude);
            String lon = String.valueOf(GPSLocationManager.getInstance().longitude);
            // The order of the array matters: empty title, message, latitude, longitude, followed
            // by the bitmap.
            SocialManager.getInstance().share(Provider.Weibo, new String[] {text, recode_status_id, lat, lon}, bm);
        } else {
            CommonUtils.showToastShort(context, R.string.message_share_fail_no_wb);
        }
    }

    public void shareToWB(Context context, ShareData.WeiBoShareData weiBoShareData) {
        if (mListener == null) {
            throw new IllegalStateException("must be set Social Manager listener!");
        }
        Log.d(TAG, "shareToWB with shareData");

        if(SocialManager.getInstance().isAppInstalled(Provider.Weibo)) {
            SocialManager.getInstance().share(weiBoShareData);
        } else {
            CommonUtils.showToastShort(context, R.string.message_share_fail_no_wb);
        }
    }

    public void shareToWX(Context context, Bitmap bm) {
        Log.d(TAG, "shareToWX with bitmap");
        if(SocialManager.getInstance().isAppInstalled(Provider.WeChat)) {
            // Passes an empty text array, so only the bitmap is handed over. No listener is
            // required here.
            SocialManager.getInstance().share(Provider.WeChat, new String[]{}, bm);
        } else {
            CommonUtils.showToastShort(context, R.string.message_share_fail_no_wx);
        }
    }

    public void shareToWX(Context context, ShareData.WeChatShareData shareData) {
        Log.d(TAG, "shareToWX with shareData!");

        if(SocialManager.getInstance().isAppInstalled(Provider.WeChat)) {
            SocialManager.getInstance().share(shareData);
        } else {
            CommonUtils.showToastShort(context, R.string.message_share_fail_no_wx);
        }
    }

    /**
     * Unlike the Weibo methods, this does not require a listener. The QQ payload goes to
     * SocialManager as it is.
     */
    public void shareToQQ(Context context, ShareData shareData) {
        if(SocialManager.getInstance().isAppInstalled(Provider.QQ)) {
            SocialManager.getInstance().share(shareData);
        } else {
            CommonUtils.showToastShort(context, R.string.alert_not_install_qq);
        }
    }
}
