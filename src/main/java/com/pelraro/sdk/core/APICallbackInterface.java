/*
 * Callback contract for API results: six onSuccess overloads, one per result type including none,
 * plus onFail receiving an APIException.
 */
package com.pelraro.sdk.core;

import com.pelraro.sdk.data.gson.ConfigurationLoginData;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.data.HeHaData;

public interface APICallbackInterface {
    void onSuccess();

    void onSuccess(ConfigurationLoginData data);

    void onSuccess(HeHaData data);

    void onSuccess(Boolean data);

    void onSuccess(GetCodeData data);

    void onSuccess(Integer data);

    void onFail(APIException e);
}
