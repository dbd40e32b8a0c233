/*
 * Entry activity for WeChat share and login built on BaseWXEntryActivity. Unless isFinished is
 * already set, onCreate starts share or auth according to WeChatManager's share flag, then
 * finishes. Share and auth both show a toast instead of calling the base class when the WX app is
 * missing or lacks API support. A response with isLogged set triggers an access-token request,
 * whose success finishes the activity.
 */
package com.pelraro.qs.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.social.WeChatManager;
import com.pelraro.sdk.social.activity.BaseWXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXEntryActivity extends BaseWXEntryActivity {

    private final static String TAG = "WXEntryActivity";

    private String messageInstall;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        mContext = this;
        // This must be set before share or auth run, since both use it as toast text. Share mode
        // uses the share-failure string, and auth mode uses the not-installed string.
        messageInstall = getResources().getString(WeChatManager.getInstance().isWeChatShare() ? R.string.message_share_fail_no_wx : R.string.alert_not_install_wechat);

        if (!this.isFinished && WeChatManager.getInstance().isWeChatShare()) {
            this.share();
        } else if (!this.isFinished) {
            this.auth();
        }

        Log.d(TAG, "shareToWX");
        // Reached on every path through onCreate, whether share, auth or neither ran.
        finish();
    }

    private void getAccessToken() {
        // The callback's success leads to onCompleteGetToken, while a failure is only logged.
        this.getAccessToken(new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess");
                onCompleteGetToken();
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail");
            }
        }));
    }

    private void onCompleteGetToken() {
        // mData comes from the base class and may be null, so it is logged only when present.
        if (this.mData != null){
            Log.d(TAG, "onCompleteGetToken: " + this.mData.toString());
        }
        finish();

    }

    @Override
    protected void auth() {
        if (!isAppInstalled()) {
            Toast.makeText(mContext, messageInstall, Toast.LENGTH_SHORT).show();
        } else {
            super.auth();
        }
    }

    private boolean isAppInstalled() {
        return this.api.isWXAppInstalled() && this.api.isWXAppSupportAPI();
    }

    @Override
    protected void share() {
        if (!isAppInstalled()) {
            Toast.makeText(mContext, messageInstall, Toast.LENGTH_SHORT).show();
        } else {
            super.share();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        Log.d(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        Log.d(TAG, "onResp isLogged = " + isLogged);
        // Only a response that left isLogged set goes on to fetch the access token.
        if (isLogged) {
            getAccessToken();
        }
    }
}
