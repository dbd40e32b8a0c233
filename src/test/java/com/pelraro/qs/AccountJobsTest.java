package com.pelraro.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelraro.qs.core.APIManager;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.core.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Account jobs of HeHaManager that no screen test takes: token renewal and logout, social token.
 * (Sign-up, log-in, password reset and a wrong SMS code go through the screens in AccountTest.)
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
    public void renewedTokenWorksUntilLogout() {
        StandIn.signIn();
        final String token = heha.accessToken;
        // Renewal must give a token different from the one sign-in gave.
        StandIn.call(heha::renewAccessToken);
        assertNotEquals(token, heha.accessToken);
        // The renewed token is accepted by a request that needs a signed-in member.
        StandIn.call(t -> APIManager.getInstance().getUnreadMessageCount(t));
        StandIn.call(heha::logout);
        // After logout, the same request must be refused.
        StandIn.failure(t -> APIManager.getInstance().getUnreadMessageCount(t));
    }

    @Test
    public void socialLoginIsFirstOnlyOnce() {
        // A new openId each run, so the server has not seen it before and the first call counts as
        // a first login.
        final String openId = "wx" + System.nanoTime();
        assertEquals(true, StandIn.call(t -> heha.getSocialToken(Provider.WeChat, "token", "refresh", openId, t)));
        // The same openId a second time is no longer a first login.
        assertEquals(false, StandIn.call(t -> heha.getSocialToken(Provider.WeChat, "token", "refresh", openId, t)));
    }
}
