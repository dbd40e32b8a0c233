package com.pelraro.qs;

import static com.pelraro.qs.StandIn.AREA;
import static com.pelraro.qs.StandIn.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelraro.qs.core.APIManager;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.core.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account jobs of HeHaManager that no screen test takes: password reset, token renewal and logout,
 * social token. (Sign-up, log-in and a wrong SMS code go through the screens in AccountTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private HeHaManager heha;

    @Before
    public void setUp() {
        StandIn.pointApp();
        heha = HeHaManager.getInstance();
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        final String mobile = StandIn.signIn();
        StandIn.call(t -> heha.verifyMobile(AREA, mobile, true, t));
        final String code = ((GetCodeData) StandIn.call(t -> heha.getCodeForTesting(AREA, mobile, t))).code;
        StandIn.call(t -> heha.verifyCode(AREA, mobile, code, t));
        StandIn.call(t -> heha.resetPassword(AREA, mobile, "another1", t));
        StandIn.failure(t -> heha.getHeHaToken(AREA, mobile, PASSWORD, false, false, t));
        StandIn.call(t -> heha.getHeHaToken(AREA, mobile, "another1", false, false, t));
    }

    @Test
    public void renewedTokenWorksUntilLogout() {
        StandIn.signIn();
        final String token = heha.accessToken;
        StandIn.call(heha::renewAccessToken);
        assertNotEquals(token, heha.accessToken);
        StandIn.call(t -> APIManager.getInstance().getUnreadMessageCount(t));
        StandIn.call(heha::logout);
        StandIn.failure(t -> APIManager.getInstance().getUnreadMessageCount(t));
    }

    @Test
    public void socialLoginIsFirstOnlyOnce() {
        final String openId = "wx" + System.nanoTime();
        assertEquals(true, StandIn.call(t -> heha.getSocialToken(Provider.WeChat, "token", "refresh", openId, t)));
        assertEquals(false, StandIn.call(t -> heha.getSocialToken(Provider.WeChat, "token", "refresh", openId, t)));
    }
}
