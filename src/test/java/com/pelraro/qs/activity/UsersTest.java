/*
 * Robolectric tests that drive the member screens (profiles, follow and fan lists, the profile
 * editor, post lists, member search, contact matching and settings) against live API calls made
 * through the StandIn helper. Each test starts from setUp, which signs in two accounts in turn, so
 * the session left active belongs to "me" and "other" is a second real member to follow or find.
 * Screens are opened through the screens rule, mostly as UserCommonActivity with a categoryTag
 * extra that picks which page it shows. Tests act by clicking views or binding adapter rows, then
 * use StandIn.waitUntil until the screen or a freshly fetched profile shows the expected state.
 */
package com.pelraro.qs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.SettingsManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.utils.PostUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Profiles, follows and fans, profile editing, finding friends and settings, for a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {
    /** Another member, and me, signed in last. */
    private String otherId;
    /**
     * Filled from the server profile in setUp, so later name checks compare against what the API
     * reports rather than a typed constant.
     */
    private String otherName;
    /**
     * Static because the static nested Contacts provider, which Robolectric instantiates itself,
     * has no enclosing instance and must read this number to build its rows.
     */
    private static String otherMobile;
    private String myMobile;
    private String myId;
    private String myName;

    /**
     * Order matters: the account signed in second stays signed in, so every test acts as "me"
     * unless it switches tokens itself.
     */
    @Before
    public void setUp() {
        otherMobile = StandIn.signIn();
        // Read immediately, because the next signIn replaces the user that UserManager reports.
        otherId = UserManager.getInstance().getUserId();
        otherName = profile(otherId).username;
        myMobile = StandIn.signIn();
        myId = UserManager.getInstance().getUserId();
        myName = profile(myId).username;
    }

    private static UserData profile(String id) {
        // Runs the async profile request through StandIn.call and casts its result, so each call
        // fetches current server state; tests re-call it inside waits to poll for changes.
        return (UserData) StandIn.call(task -> APIManager.getInstance().getUserProfile(id, task));
    }

    @Rule
    public final StandIn.Screens screens = new StandIn.Screens();

    /**
     * Opens UserCommonActivity with the three extras it reads; tests pass null for userID or
     * userName where that page needs none, and the tag values used here select the page (1
     * follows, 3 profile, 4 contacts, 6 settings).
     */
    private UserCommonActivity openUsers(int categoryTag, String userID, String userName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCommonActivity.class)
                .putExtra("categoryTag", categoryTag).putExtra("userID", userID).putExtra("userName", userName);
        return screens.open(UserCommonActivity.class, intent);
    }

    /** The names a user list shows, its header rows left out. */
    private static List<String> names(Activity screen, int listId, int nameId) {
        // Collects the text of view nameId in each row of the list, leaving header rows out.
        return StandIn.texts((ListView) screen.findViewById(listId), nameId);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void followingAFanFromMyFansCountsOnMyOpenProfile() {
        // Switches the session to the other account so the like below is made by them toward me.
        StandIn.call(t -> HeHaManager.getInstance().getHeHaToken(StandIn.AREA, otherMobile, StandIn.PASSWORD, false, false, t));
        StandIn.call(t -> APIManager.getInstance().like(LikeType.Member, myId, t));
        // Switches back to my account before any screen is opened.
        StandIn.call(t -> HeHaManager.getInstance().getHeHaToken(StandIn.AREA, myMobile, StandIn.PASSWORD, false, false, t));
        HomeActivity home = screens.open(HomeActivity.class, screens.launch());
        ((ListView) home.findViewById(R.id.slidingMenu)).performItemClick(null, 2, 0);
        // The fans counter exists only once the menu item at position 2 has shown my profile, so
        // the null check comes before reading its text.
        StandIn.waitUntil(() -> home.findViewById(R.id.user_profile_fans_num) != null && "1".equals(text(home, R.id.user_profile_fans_num)));
        assertEquals("0", text(home, R.id.user_profile_follow_num));

        home.findViewById(R.id.user_profile_fans_click).performClick();
        UserCommonActivity fans = screens.open(UserCommonActivity.class, shadowOf(home).getNextStartedActivity());
        StandIn.waitUntil(() -> names(fans, R.id.my_follows_fans_list_view, R.id.follow_list_view_name).equals(Collections.singletonList(otherName)));
        ListView list = (ListView) fans.findViewById(R.id.my_follows_fans_list_view);
        // Position getHeaderViewsCount() is the first data row; clicking its bound view opens that
        // fan's profile as the next activity.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        UserCommonActivity fan = screens.open(UserCommonActivity.class, shadowOf(fans).getNextStartedActivity());
        StandIn.waitUntil(() -> otherName.equals(text(fan, R.id.user_profile_name)));
        fan.findViewById(R.id.user_profile_follow_btn).performClick();
        StandIn.waitUntil(() -> fan.getString(R.string.action_followed).equals(text(fan, R.id.user_profile_follow_text)));
        // The home screen is still open, and its follow count must update from the follow made on
        // a different screen.
        StandIn.waitUntil(() -> "1".equals(text(home, R.id.user_profile_follow_num)));
    }

    @Test
    public void followingAProfileShowsInMyFollowsAndTheirFansUntilUnfollowed() {
        // Tag 3 with the other member's id and no name shows their profile.
        UserCommonActivity profile = openUsers(3, otherId, null);
        StandIn.waitUntil(() -> otherName.equals(text(profile, R.id.user_profile_name)));
        profile.findViewById(R.id.user_profile_follow_btn).performClick();
        String followed = profile.getString(R.string.action_followed);
        StandIn.waitUntil(() -> followed.equals(text(profile, R.id.user_profile_follow_text)));
        // Following raises their fans counter from 0 to 1 on the same screen.
        StandIn.waitUntil(() -> "1".equals(text(profile, R.id.user_profile_fans_num)));

        profile.findViewById(R.id.user_profile_fans_click).performClick();
        UserCommonActivity fans = screens.open(UserCommonActivity.class, shadowOf(profile).getNextStartedActivity());
        StandIn.waitUntil(() -> names(fans, R.id.my_follows_fans_list_view, R.id.follow_list_view_name).contains(myName));

        UserCommonActivity follows = openUsers(1, myId, myName);
        StandIn.waitUntil(() -> names(follows, R.id.my_follows_fans_list_view, R.id.follow_list_view_name).contains(otherName));

        // The same button toggles, so a second click unfollows.
        profile.findViewById(R.id.user_profile_follow_btn).performClick();
        // The follows list opened earlier must refresh to empty without being reopened.
        StandIn.waitUntil(() -> names(follows, R.id.my_follows_fans_list_view, R.id.follow_list_view_name).isEmpty());
        // total_likes counts followers on the server, so it returns to 0 after the unfollow.
        assertEquals(0, profile(otherId).total_likes);
    }

    @Test
    public void aMemberLinkOpensTheProfileAndFollows() {
        // A members deep link carries the member id as the last path segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hehalife://hehalife.pelraro.com/members/" + otherId));
        UserCommonActivity profile = screens.open(UserCommonActivity.class, link);
        StandIn.waitUntil(() -> otherName.equals(text(profile, R.id.user_profile_name)));
        // Opening the profile through the link also follows that member, which the server shows as
        // one follower.
        StandIn.waitUntil(() -> profile(otherId).total_likes == 1);

        // A link that names no member leads to the start screen.
        UserCommonActivity noMember = screens.open(UserCommonActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hehalife://hehalife.pelraro.com/members/")));
        // With an empty id segment the screen starts MainActivity instead of showing a profile.
        assertEquals(MainActivity.class.getName(), shadowOf(noMember).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestsAreSentToSignIn() {
        // Clears the signed-in state, so the screens below see a guest.
        SocialManager.getInstance().clearAllStatus();
        // Tag 3 with no user shows the guest profile with its sign-in prompt.
        UserCommonActivity profile = openUsers(3, null, null);
        profile.findViewById(R.id.user_profile_click_login).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is told through this extra to go straight to sign-in.
        assertTrue(next.getBooleanExtra("isGotoLogin", false));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hehalife://hehalife.pelraro.com/members/" + otherId));
        UserCommonActivity linked = screens.open(UserCommonActivity.class, link);
        // As a guest, a member link is not shown; the screen finishes and hands off to
        // MainActivity.
        assertTrue(linked.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens my profile and taps my avatar, which opens the profile editor. */
    private UserCommonActivity openEditor() {
        // My own profile, opened by id, is where tapping the avatar leads to the editor.
        UserCommonActivity me = openUsers(3, myId, null);
        StandIn.waitUntil(() -> myName.equals(text(me, R.id.user_profile_name)));
        me.findViewById(R.id.user_profile_head_image).performClick();
        return screens.open(UserCommonActivity.class, shadowOf(me).getNextStartedActivity());
    }

    /** Taps a row of the editor and picks an item of the list it offers. */
    private static void choose(UserCommonActivity editor, int rowId, int item) {
        // Each editor row opens an AlertDialog list; the latest dialog is taken as the one this
        // click opened.
        editor.findViewById(rowId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
    }

    private AlertDialog nicknameDialog() {
        // Row item_1 of the editor is the nickname row, whose dialog holds the dialog_input field.
        openEditor().findViewById(R.id.user_profile_setting_item_1).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void changingMyAvatarFromTheGallery() throws Exception {
        UserCommonActivity editor = openEditor();
        choose(editor, R.id.user_profile_setting_avatar, 1);
        // Choice 1 of the avatar list is the gallery, which launches ACTION_GET_CONTENT for a
        // result.
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 40 JPEG at quality 90 so the screen has a decodable image to
            // upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the file's Uri as the picker result, as a gallery would.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is done once the server profile image path contains /files/; both fetches run
        // on each poll.
        StandIn.waitUntil(() -> profile(myId).profile_img != null && profile(myId).profile_img.contains("/files/"));
    }

    @Test
    public void choosingMyGender() {
        UserCommonActivity editor = openEditor();
        choose(editor, R.id.user_profile_setting_item_2, 1);
        // Choice 1 of the gender list is female, and the server stores it as the lowercase word.
        StandIn.waitUntil(() -> "female".equals(profile(myId).gender));
        View genderRow = editor.findViewById(R.id.user_profile_setting_item_2);
        String female = editor.getString(R.string.picker_option_female);
        // The row's text shows the localized option, not the stored value.
        StandIn.waitUntil(() -> female.contentEquals(((TextView) genderRow.findViewById(R.id.user_profile_setting_item_text)).getText()));
    }

    @Test
    public void editingMyNickname() {
        AlertDialog dialog = nicknameDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText("Tea Lover");
        // The positive button saves the text typed into the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.waitUntil(() -> "Tea Lover".equals(profile(myId).username));
    }

    @Test
    public void anOverlongNicknameIsCutWithItsMessage() {
        AlertDialog dialog = nicknameDialog();
        EditText input = (EditText) dialog.findViewById(R.id.dialog_input);
        input.setText("abcdefghijklmnopqrstuvwxyz");
        // Typing 26 letters keeps only the first 20 and shows the length message as a toast.
        assertEquals("abcdefghijklmnopqrst", input.getText().toString());
        assertEquals(input.getContext().getString(R.string.setting_nickname_length_err), ShadowToast.getTextOfLatestToast());
        input.setText("一二三四五六七八九十一");
        // Ten of these characters are kept where twenty Latin letters were, so the cap is not a
        // plain character count.
        assertEquals("一二三四五六七八九十", input.getText().toString());
    }

    @Test
    public void myPostsAreListed() {
        List<ImageData> five = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Five 10 by 10 images give the first post an image strip; the second post has none.
            five.add(new ImageData("http://img.example/" + i + ".jpg", 10, 10));
        }
        StandIn.call(task -> APIManager.getInstance().createPost(null, five, new ArrayList<>(), "my first tea", task));
        StandIn.call(task -> APIManager.getInstance().createPost(null, new ArrayList<>(), new ArrayList<>(), "my second tea", task));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostCommonActivity.class)
                .putExtra(PostUtils.CATEGORY, PostUtils.CATEGORY_MY_POSTS);
        PostCommonActivity posts = screens.open(PostCommonActivity.class, intent);
        ListView list = (ListView) ((ViewGroup) posts.getSupportFragmentManager().findFragmentById(R.id.common_activity_content).getView()).getChildAt(0);
        StandIn.waitUntil(() -> StandIn.texts(list, R.id.my_post_item_content).size() == 2);
        // Posts are listed newest first, so the second post heads the list.
        assertEquals("my second tea", StandIn.texts(list, R.id.my_post_item_content).get(0));

        // A row reused for a post with other images shows that post's images only.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // Binds the row made for the first post, which has images, to the second post, which has
        // none; its image strip must hide.
        list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
        assertEquals(View.GONE, row.findViewById(R.id.my_post_item_right_images_layout).getVisibility());
        // Binding the same row back to the first post must show the strip and its first image
        // again.
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_post_item_right_images_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.my_post_item_image_1).getVisibility());
    }

    @Test
    public void withNoPostsTheShareButtonLeadsToTheComposer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostCommonActivity.class)
                .putExtra(PostUtils.CATEGORY, PostUtils.CATEGORY_MY_POSTS);
        PostCommonActivity posts = screens.open(PostCommonActivity.class, intent);
        ListView list = (ListView) ((ViewGroup) posts.getSupportFragmentManager().findFragmentById(R.id.common_activity_content).getView()).getChildAt(0);
        // With no posts the list shows its empty view, which holds the share button.
        StandIn.waitUntil(() -> list.getEmptyView() != null && list.getEmptyView().getVisibility() == View.VISIBLE);
        list.getEmptyView().findViewById(R.id.list_empty_share_btn).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(posts).getLastRequestedPermission();
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Delivers the grant by hand, since the shadow does not call back on its own.
        posts.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Intent picker = shadowOf(posts).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>(Collections.singletonList("/sdcard/tea.jpg"));
        // The picker returns its chosen paths under select_result.
        shadowOf(posts).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        Intent compose = shadowOf(posts).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), compose.getComponent().getClassName());
        // The chosen paths are passed unchanged to the composer as postImages.
        assertEquals(chosen, compose.getStringArrayListExtra("postImages"));
    }

    @Test
    public void findingAMemberByNameAndFollowing() {
        // Tag 5 is the member search, run with the keyword extra at start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCommonActivity.class)
                .putExtra("categoryTag", 5).putExtra("keyword", otherName);
        UserCommonActivity find = screens.open(UserCommonActivity.class, intent);
        StandIn.waitUntil(() -> names(find, R.id.find_friend_list_view, R.id.invite_friend_item_name).equals(Collections.singletonList(otherName)));
        ListView list = (ListView) find.findViewById(R.id.find_friend_list_view);
        // Row 0 is used with no header offset; its add button follows that member.
        list.getAdapter().getView(0, null, list).findViewById(R.id.invite_friend_item_add).performClick();
        // The follow shows as one follower on the server.
        StandIn.waitUntil(() -> profile(otherId).total_likes == 1);
    }

    /** The device's contacts: another member's number, written as people do, and a number of nobody's. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri and selection and always returns the same two rows.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns take the caller's projection names, so each row's values are matched to that
            // projection by position only.
            MatrixCursor rows = new MatrixCursor(projection);
            // Splits the mobile as 3, 4 and the rest, for example 12345678901 becomes "123
            // 4567-8901", so the number must be matched despite spaces and dash.
            rows.addRow(new Object[]{"Other", otherMobile.substring(0, 3) + " " + otherMobile.substring(3, 7) + "-" + otherMobile.substring(7), 0, 1});
            // A number no member has; it must not appear in the list.
            rows.addRow(new Object[]{"Nobody", "13000000000", 0, 2});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsWhoAreMembersAreListed() {
        // Registers the provider under the contacts authority so the screen's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granted before opening, so the screen can read contacts without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        UserCommonActivity invite = openUsers(4, null, null);
        // Only the contact whose number belongs to a member is listed, under their member name.
        StandIn.waitUntil(() -> names(invite, R.id.my_follows_fans_list_view, R.id.invite_friend_item_name)
                .equals(Collections.singletonList(otherName)));
    }

    @Test
    public void clearingTheImageCache() {
        UserCommonActivity settings = openUsers(6, null, null);
        // Puts a bitmap in the image loader's memory cache so the clear has something to remove.
        ImageLoader.getInstance().getMemoryCache().put("cached", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        settings.findViewById(R.id.settings_layout_item_1).performClick();
        assertNull(ImageLoader.getInstance().getMemoryCache().get("cached"));
        assertEquals(settings.getString(R.string.settings_clear_image_cache_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePushSwitchIsKeptAndThePagesOpen() {
        UserCommonActivity settings = openUsers(6, null, null);
        Switch push = (Switch) settings.findViewById(R.id.settings_push_switch);
        // Taken from the switch itself, so the check holds whichever state it starts in.
        boolean wasOn = push.isChecked();
        push.performClick();
        // The click stores the new state in preferences.
        assertEquals(!wasOn, PreferencesUtils.loadIsPush(settings));
        // Item_3 opens a web page with the privacy url as its loadUrl extra.
        settings.findViewById(R.id.settings_layout_item_3).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsManager.getInstance().privacyUrl, page.getStringExtra("loadUrl"));
    }

    @Test
    public void checkingForAnUpdate() {
        UserCommonActivity settings = openUsers(6, null, null);
        // With the installed version, the check reports it is the latest.
        settings.findViewById(R.id.settings_btn_app_update).performClick();
        String latest = settings.getString(R.string.settings_app_version_latest);
        StandIn.waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));

        // Lowering the installed versionName to 1.0.9 makes the same check find an update, which
        // shows an alert dialog instead of the toast.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "1.0.9";
        settings.findViewById(R.id.settings_btn_app_update).performClick();
        StandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void fiveTapsOnTheVersionOpenTheServerInfo() {
        UserCommonActivity settings = openUsers(6, null, null);
        // Four taps on the version start nothing.
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.settings_btn_check_version).performClick();
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.settings_btn_check_version).performClick();
        // The fifth tap opens ServerActivity.
        ServerActivity server = screens.open(ServerActivity.class, shadowOf(settings).getNextStartedActivity());
        // Its info text starts with this expected prefix.
        assertTrue(text(server, R.id.text_info).startsWith("1.1.1.2070"));
    }

    @Test
    public void loggingOutLandsOnTheSignInScreen() {
        UserCommonActivity settings = openUsers(6, null, null);
        // Logout finishes settings and starts MainActivity.
        settings.findViewById(R.id.settings_btn_logout).performClick();
        StandIn.waitUntil(settings::isFinishing);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The session is gone after logout.
        assertFalse(UserManager.getInstance().isLogged());
        // MainActivity must open from the intent logout started.
        assertNotNull(screens.open(MainActivity.class, next));
    }
}
