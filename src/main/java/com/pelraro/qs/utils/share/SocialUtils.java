/*
 * Registers the app's credentials for four social providers with the shared SocialManager, one
 * setter per provider, using values from Constants.
 */
package com.pelraro.qs.utils.share;

import com.pelraro.qs.core.Constants;
import com.pelraro.sdk.social.SocialManager;

public class SocialUtils {


    public static void initSocialAccount() {

        // The fourth HeHa argument is a literal string. The other providers take their scope or
        // redirect values from Constants.
        SocialManager.getInstance().setHeHaAccount(Constants.HEHA_APP_ID , Constants.HEHA_APP_SECRET, Constants.HEHA_APP_GUEST_SALT , "quality_search");

        SocialManager.getInstance().setWBAccount(Constants.WB_APP_KEY, Constants.WB_APP_SECRET, Constants.WB_REDIRECT_URL, Constants.WB_SCOPE);

        SocialManager.getInstance().setWXAccount(Constants.WX_APP_ID, Constants.WX_APP_SECRET , Constants.WX_SCOPE);

        SocialManager.getInstance().setQQAccount(Constants.QQ_APP_ID, Constants.QQ_APP_KEY, Constants.QQ_SCOPE);
    }


    public static final String IS_KILLED = "is_killed";

}
