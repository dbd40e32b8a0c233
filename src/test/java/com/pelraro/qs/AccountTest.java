package com.pelraro.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.activity.HomeActivity;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.SelectCountryActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.core.SettingsManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.fragments.CodeVerificationFragment;
import com.pelraro.qs.fragments.FollowKolFragment;
import com.pelraro.qs.fragments.RegistrationFragment;
import com.pelraro.qs.fragments.SetPasswordFragment;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.qs.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** The account jobs, each from the app's start: sign up, log in, a forgotten password, country code, terms, WeChat, Weibo. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before each test, so every test starts signed out even when an earlier test left a
     * member logged in.
     */
    @Before
    public void signedOut() {
        SocialManager.getInstance().clearAllStatus();
    }

    /**
     * JUnit needs the rule to be a public field; its after() pauses, stops and destroys each
     * screen the test opened.
     */
    @Rule
    public final StandIn.Screens screens = new StandIn.Screens();

    /** Opens sign-up on the welcome screen and asks for an SMS code for a new number. */
    private static String requestCode(MainActivity main) {
        // nextInt gives 0..89999999, so the suffix is 10000000..99999999 and the number always has
        // 11 digits; nextInt 0 gives 13810000000. A new number each run keeps the server from
        // treating it as already registered.
        String mobile = "138" + (10000000 + new Random().nextInt(90000000));
        // Sign-up is reached from the welcome screen's register button.
        click(main, R.id.main_btn_register);
        ((EditText) view(main, R.id.mobile_input_edit_phone)).setText(mobile);
        ((CheckBox) view(main, R.id.registration_check_accept)).setChecked(true);
        // The checkbox is ticked first; the wait below ends once CodeVerificationFragment has been
        // added.
        click(main, R.id.registration_btn_register);
        // The number is returned so a test can ask the server for the code it sent.
        StandIn.waitUntil(() -> shown(main, CodeVerificationFragment.TAG));
        return mobile;
    }

    /** The view once the screen shows it (fragment changes land on the next looper turn). */
    private static <T extends View> T view(Activity activity, int id) {
        // Both checks are needed: a view can be found in the tree while still hidden, and a click
        // on it would do nothing useful.
        StandIn.waitUntil(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    private static void click(Activity activity, int id) {
        view(activity, id).performClick();
    }

    private static boolean shown(MainActivity main, String tag) {
        // Only checks that a fragment with that tag is in the manager, not whether it is visible.
        return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void registersWithSmsCodeAndLandsSignedIn() throws Exception {
        MainActivity main = (MainActivity) screens.start();
        String mobile = requestCode(main);
        // The test call fetches the code the server sent to this number, just as a phone would
        // receive it.
        GetCodeData code = (GetCodeData) StandIn.call(task -> HeHaManager.getInstance().getCodeForTesting(StandIn.AREA, mobile, task));
        ((EditText) view(main, R.id.registration_verification_code_edit)).setText(code.code);
        click(main, R.id.registration_verification_confirm_btn);
        // A correct code moves the flow on to the set-password fragment.
        StandIn.waitUntil(() -> shown(main, SetPasswordFragment.TAG));
        ((EditText) view(main, R.id.set_password_edit)).setText(StandIn.PASSWORD);
        click(main, R.id.set_password_confirm_btn);
        // Setting the password both registers and signs in, and the follow page comes next.
        StandIn.waitUntil(() -> shown(main, FollowKolFragment.TAG));
        assertTrue(UserManager.getInstance().isLogged());
        // Follow one recommended user; then 开始 goes home.
        ListView kols = view(main, R.id.follow_kol_list_view);
        // Waits until the list holds at least one real row besides its header and footer rows.
        StandIn.waitUntil(() -> kols.getAdapter().getCount() > kols.getHeaderViewsCount() + kols.getFooterViewsCount());
        // Builds the first real row, at position headerCount, straight from the adapter and takes
        // its add button.
        Button follow = (Button) kols.getAdapter().getView(kols.getHeaderViewsCount(), null, kols).findViewById(R.id.invite_friend_item_add);
        follow.performClick();
        // Following has finished once the button shows the followed text.
        StandIn.waitUntil(() -> main.getString(R.string.action_followed).equals(follow.getText().toString()));
        // The dialog shown while following has to be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.follow_kol_home_btn);
        // The home button finishes the welcome screen and starts HomeActivity.
        assertTrue(main.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedWeiboSignInSaysSoAndClosesTheDialog() throws Exception {
        MainActivity main = (MainActivity) screens.start();
        click(main, R.id.main_btn_register);
        // The Weibo sign-in fails here; the test waits for the failure toast and checks that the
        // progress dialog closed.
        click(main, R.id.other_account_btn_wb);
        StandIn.waitUntil(() -> main.getString(R.string.alert_social_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() throws Exception {
        MainActivity main = (MainActivity) screens.start();
        requestCode(main);
        ((EditText) view(main, R.id.registration_verification_code_edit)).setText("000000");
        click(main, R.id.registration_verification_confirm_btn);
        // The refusal toast is waited for before the hint text is read.
        StandIn.waitUntil(() -> main.getString(R.string.err_smscode_verify).equals(ShadowToast.getTextOfLatestToast()));
        // Only a refused code turns the hint into the service line.
        assertEquals(main.getString(R.string.register_contact_services_cn),
                ((TextView) view(main, R.id.registration_code_tag_text)).getText().toString());
    }

    @Test
    public void weChatSignInGoesThroughTheEntryScreen() throws Exception {
        MainActivity main = (MainActivity) screens.start();
        click(main, R.id.main_btn_register);
        click(main, R.id.other_account_btn_wx);
        // The entry screen is started through the application, so its intent is read from the
        // application's shadow and not the activity's.
        Intent entry = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        // The entry screen is built with that intent so it can handle the sign-in request.
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        // No WeChat on this device: the entry screen says so and closes.
        assertEquals(main.getString(R.string.alert_not_install_wechat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInWithMobileAndPassword() throws Exception {
        // signIn registers a fresh member through the API and returns its mobile; clearing status
        // next signs the app out while the account stays on the server.
        String mobile = StandIn.signIn();
        SocialManager.getInstance().clearAllStatus();
        MainActivity main = (MainActivity) screens.start();
        click(main, R.id.main_btn_login);
        ((EditText) view(main, R.id.mobile_input_edit_phone)).setText(mobile);
        ((EditText) view(main, R.id.login_edit_password)).setText(StandIn.PASSWORD);
        click(main, R.id.login_btn_login);
        // The welcome screen finishes only after the login succeeds.
        StandIn.waitUntil(main::isFinishing);
        assertTrue(UserManager.getInstance().isLogged());
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetsAForgottenPasswordAndLandsHome() throws Exception {
        String mobile = StandIn.signIn();
        SocialManager.getInstance().clearAllStatus();
        MainActivity main = (MainActivity) screens.start();
        click(main, R.id.main_btn_login);
        ((EditText) view(main, R.id.mobile_input_edit_phone)).setText(mobile);
        // The forgotten-password path reuses the code-verification and set-password fragments of
        // sign-up, starting from the mobile typed on the login form.
        click(main, R.id.login_btn_forget_password);
        StandIn.waitUntil(() -> shown(main, CodeVerificationFragment.TAG));
        GetCodeData code = (GetCodeData) StandIn.call(task -> HeHaManager.getInstance().getCodeForTesting(StandIn.AREA, mobile, task));
        ((EditText) view(main, R.id.registration_verification_code_edit)).setText(code.code);
        click(main, R.id.registration_verification_confirm_btn);
        StandIn.waitUntil(() -> shown(main, SetPasswordFragment.TAG));
        ((EditText) view(main, R.id.set_password_edit)).setText("another1");
        click(main, R.id.set_password_confirm_btn);
        // After the reset the app logs in and leaves the welcome screen for home.
        StandIn.waitUntil(main::isFinishing);
        assertTrue(UserManager.getInstance().isLogged());
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void picksACountryCode() throws Exception {
        MainActivity main = (MainActivity) screens.start();
        click(main, R.id.main_btn_register);
        click(main, R.id.mobile_input_btn_country);
        // The country picker is started for a result; its intent builds the picker and later pairs
        // the result with the request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class, request).setup().get();
        ListView list = (ListView) select.findViewById(R.id.select_country_list_view);
        // A null view, position 1 and id 1 pick the list's second row.
        list.performItemClick(null, 1, 1); // the second country of the list: +852
        // Hands the picker's result intent back to the welcome screen as if the picker had closed.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The button label ends with the picked code.
        assertTrue(((Button) view(main, R.id.mobile_input_btn_country)).getText().toString().endsWith("(+852)"));
    }

    @Test
    public void opensTheTerms() throws Exception {
        MainActivity main = (MainActivity) screens.start();
        click(main, R.id.main_btn_register);
        click(main, R.id.registration_btn_terms);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The web view must have loaded the terms address from SettingsManager.
        assertEquals(SettingsManager.getInstance().termsUrl, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.login_read_terms), ((TextView) web.findViewById(R.id.title_text_title)).getText().toString());
    }
}
