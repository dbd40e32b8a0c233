package com.pelraro.qs;

import static com.pelraro.qs.StandIn.AREA;
import static com.pelraro.qs.StandIn.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.data.UserData;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.core.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account jobs of HeHaManager against the stand-in server: SMS code, register, log in, tokens, errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private HeHaManager heha;

    @Before
    public void setUp() {
        StandIn.pointApp();
        heha = HeHaManager.getInstance();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void registeredMemberLogsInAgainWithPassword() {
        final String mobile = StandIn.signIn();
        final String id = heha.userId, token = heha.accessToken;
        assertFalse(id.isEmpty());
        StandIn.call(t -> heha.getHeHaToken(AREA, mobile, PASSWORD, false, false, t));
        assertEquals(id, heha.userId);
        assertNotEquals(token, heha.accessToken);
        assertEquals(mobile, ((UserData) StandIn.call(t -> APIManager.getInstance().getUserProfile(id, t))).mobile);
    }

    @Test
    public void wrongSmsCodeGivesTheServersMessage() {
        final String mobile = "138" + System.nanoTime() % 100000000;
        StandIn.call(t -> heha.verifyMobile(AREA, mobile, false, t));
        assertEquals(text(R.string.err_smscode_verify), StandIn.failure(t -> heha.verifyCode(AREA, mobile, "wrong", t)).getLocalizedMessage());
    }

    @Test
    public void registeredMobileAndWrongPasswordAreRefused() {
        final String mobile = StandIn.signIn();
        assertEquals(text(R.string.err_smscode_registered_mobile),
                StandIn.failure(t -> heha.verifyMobile(AREA, mobile, false, t)).getLocalizedMessage());
        assertEquals(text(R.string.err_smscode_not_registered_mobile),
                StandIn.failure(t -> heha.verifyMobile(AREA, "1" + mobile, true, t)).getLocalizedMessage());
        assertEquals(text(R.string.err_login_password),
                StandIn.failure(t -> heha.getHeHaToken(AREA, mobile, "wrong", false, false, t)).getLocalizedMessage());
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
