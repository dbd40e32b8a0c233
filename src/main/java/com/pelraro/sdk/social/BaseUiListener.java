package com.pelraro.sdk.social;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ listener that hands a completed JSON result to doComplete; errors and cancels are logged.
 */
public abstract class BaseUiListener implements IUiListener {

    private static final String TAG = "BaseUiListener";

    protected abstract void doComplete(JSONObject values);

    @Override
    public void onComplete(Object values) {
        // The result must be a JSONObject; any other type fails here with a ClassCastException.
        doComplete((JSONObject) values);
    }

    @Override
    public void onError(UiError uiError) {
        Log.d(TAG, "onError");
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel");
    }
}
