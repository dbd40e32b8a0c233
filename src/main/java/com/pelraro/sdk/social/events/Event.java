/*
 * Read-only view of a social SDK event: type, success flag, user info, error message and provider,
 * plus a settable source.
 */
package com.pelraro.sdk.social.events;

import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.data.UserInfoData;

public interface Event {
    String getType();
    boolean getResult();
    UserInfoData getUserInfoData();
    String getErrorMessage();
    Provider getProvider();
    Object getSource();
    void setSource(Object source);
}
