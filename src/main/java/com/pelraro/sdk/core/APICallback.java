/*
 * Base callback with empty bodies for every APICallbackInterface method. A caller can subclass it
 * and override only the overloads it needs, and the others do nothing.
 */
package com.pelraro.sdk.core;

import com.pelraro.sdk.data.gson.ConfigurationLoginData;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.data.HeHaData;

public class APICallback implements APICallbackInterface {

    public void onSuccess() {

    }

    public void onSuccess(Boolean data) { }

    public void onSuccess(Integer data) { }

    public void onSuccess(HeHaData data) { }

    public void onSuccess(GetCodeData data) { }

    public void onFail(APIException e) {

    }

    public void onSuccess(ConfigurationLoginData data) {

    }
}
