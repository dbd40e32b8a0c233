/*
 * Holds the signed-in user's UserData, mirrors it into UserManager on set, and updates single
 * profile fields. An event is dispatched only when a field actually changes. Every update method
 * reads data, so a user must be set first.
 */
package com.pelraro.qs.flux.stores;

import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.sdk.flux.Store;

public class UserStore extends Store {

    private UserData data;

    public UserData getData() {
        return data;
    }

    private void setUser(UserData user) {
        data = user;

        // Keeps UserManager in step, since the fans, follows and post stores read it for counts
        // and identity.
        UserManager.getInstance().setUserData(user);

        dispatchEvent(new FluxActions(FluxActions.SET_USER));
    }

    private void updatePicture(String picture) {
        // A first picture is stored too, unlike a first username or gender below. data must
        // already be set. The event is sent only when the value actually changes.
        if (data.profile_img == null || !data.profile_img.equals(picture)) {
            data.profile_img = picture;
            dispatchEvent(new FluxActions(FluxActions.UPDATE_USER_PICTURE));
        }
    }

    private void updateUsername(String username) {
        // An equal value sends no event; a differing value replaces the name and fires
        // UPDATE_USER_USERNAME.
        if (data.username != null) {
            if (!data.username.equals(username)) {
                data.username = username;
                dispatchEvent(new FluxActions(FluxActions.UPDATE_USER_USERNAME));
            }
        }
    }

    private void updateGender(String gender) {
        if (data.gender != null) {
            if (!data.gender.equals(gender)) {
                data.gender = gender;
                dispatchEvent(new FluxActions(FluxActions.UPDATE_USER_GENDER));
            }
        }
    }

    @Override
    public void invoke(final String action, final Object[] data) {
        super.invoke(action, data);

        switch (action) {
            // GET_USER and SET_USER share one path, each replacing the stored user.
            case FluxActions.SET_USER:
                setUser((UserData) data[0]);
                break;

            case FluxActions.GET_USER:
                setUser((UserData) data[0]);
                break;

            case FluxActions.UPDATE_USER_PICTURE:
                // String.valueOf turns a null payload into the text "null", which is then stored
                // as the picture.
                updatePicture(String.valueOf(data[0]));
                break;

            case FluxActions.UPDATE_USER_USERNAME:
                updateUsername(String.valueOf(data[0]));
                break;

            case FluxActions.UPDATE_USER_GENDER:
                updateGender(String.valueOf(data[0]));
                break;
        }
    }
}
