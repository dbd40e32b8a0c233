/* Stand-in for the Tencent QQ open SDK, which no package registry serves: only the members the app calls. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** The QQ profile service cannot be reached here: a profile request fails. */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "QQ service unavailable"));
    }
}
