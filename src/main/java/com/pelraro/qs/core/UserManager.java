/*
 * Gives one entry point for the current user's state, mostly by delegating. The login flag comes
 * from SocialManager's data, the user id and access token come from HeHaManager, and the username
 * comes from the flux user store. The class itself holds only userData and guestUserId.
 */
package com.pelraro.qs.core;

import com.pelraro.qs.data.UserData;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;

public class UserManager {

    private final static String TAG = "UserManager";

    private static UserManager instance = null;

    /**
     * Starts empty and changes only through setGuestUserId.
     */
    private String guestUserId = "";

    private UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so objects other than the singleton can exist. Each has its own
     * userData and guestUserId, but all delegated reads return the same shared values.
     */
    public UserManager() {
    }

    //-----------------------------------------------------
// User management
// -----------------------------------------------------

    public Boolean isLogged() {
        return SocialManager.getInstance().getHehaData().isLogged;
    }

    public String getUserId() {
        return HeHaManager.getInstance().userId;
    }

    public String getAccessToken() {
        return HeHaManager.getInstance().accessToken;
    }

    public void setGuestUserId(String guestUserId) {
        this.guestUserId = guestUserId;
    }

    public String getUsername() {
        // Both the store and its data are checked, and the method returns null if either is
        // missing, instead of dereferencing it.
        if (FluxGlobal.getInstance().userStore != null &&
                FluxGlobal.getInstance().userStore.getData() != null) {
            return FluxGlobal.getInstance().userStore.getData().username;
        } else {
            return null;
        }
    }
}
