/*
 * Drives the home screen through Robolectric against the server the StandIn helpers reach, with a
 * second member who follows me and posts twelve times set up before each test. Each test opens the
 * home screen through the screens rule, waits on the server's answer with StandIn.waitUntil, and
 * then reads or clicks rows through the small view helpers below. The Guangzhou test swaps in a
 * geocoder shadow, and the location tests run LocationService by hand with the intent the home
 * screen started. Tests that sign in again or clear sign-in change the shared UserManager and
 * SocialManager state that later calls rely on.
 */
package com.pelraro.qs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.GPSLocationManager;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.fragments.DiscoverFragment;
import com.pelraro.qs.fragments.FriendFragment;
import com.pelraro.qs.location.Constants;
import com.pelraro.qs.location.LocationService;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.utils.BitmapUtils;
import com.pelraro.sdk.utils.ShareUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The home screen as the app opens it for a signed-in member: the discover feed, the friends page, locating, the Guangzhou topics and places, sharing a new post. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Another member who follows me and wrote the server's 12 newest posts ("post 1" to "post 12"). */
    private String authorId;
    /**
     * Read from the author's profile once they have signed up.
     */
    private String authorName;
    /**
     * The mobile my first sign-up returned, used to sign me back in at the end of setUp.
     */
    private String myMobile;

    /** Signs me up, lets the author sign up, follow me and post, then signs me in again. */
    @Before
    public void setUp() {
        // The guest test uses this call to leave no member signed in, so each setUp starts from
        // that state before signing up.
        SocialManager.getInstance().clearAllStatus();
        // The first sign-up is me; the second makes the author the signed-in member.
        myMobile = StandIn.signIn();
        final String myId = UserManager.getInstance().getUserId();
        StandIn.signIn();
        authorId = UserManager.getInstance().getUserId();
        // The author is still signed in here, so the profile is fetched with their own id.
        authorName = ((UserData) StandIn.call(task -> APIManager.getInstance().getUserProfile(authorId, task))).username;
        // A Member like of my id makes the author follow me.
        StandIn.call(task -> APIManager.getInstance().like(LikeType.Member, myId, task));
        for (int i = 1; i <= 12; i++) {
            // Copied into a final local so the lambda can capture each loop's text.
            final String text = "post " + i;
            StandIn.call(task -> APIManager.getInstance().createPost(null, new ArrayList<>(), new ArrayList<>(), text, task));
        }
        // Signs me back in with my stored mobile, so the home screen opens as me rather than as
        // the author.
        StandIn.call(task -> HeHaManager.getInstance().getHeHaToken(StandIn.AREA, myMobile, StandIn.PASSWORD, false, false, task));
    }

    /**
     * Supplies launch() and open(), which every test here uses to start screens.
     */
    @Rule
    public final StandIn.Screens screens = new StandIn.Screens();

    /** The launcher opens the home screen for a signed-in member. */
    private HomeActivity openHome() {
        // The launcher must lead straight to the home screen, since setUp left me signed in.
        Intent next = screens.launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return screens.open(HomeActivity.class, next);
    }

    private static ListView feed(HomeActivity home) {
        // The discover feed's list, which carries header rows above the posts.
        return (ListView) home.findViewById(R.id.home_postListView);
    }

    /** The feed's post rows (the list's headers left out). */
    private static int posts(HomeActivity home) {
        ListView list = feed(home);
        // The adapter can be null before the feed loads, so waitUntil may call this early and get
        // 0; for example, 13 adapter items with 2 headers and 1 footer count as 10 posts.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(HomeActivity home, int index) {
        ListView list = feed(home);
        // Row indexes are offset by the headers, and a null convertView makes the adapter build a
        // fresh row.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static View firstRow(HomeActivity home) {
        return row(home, 0);
    }

    private static String text(View row) {
        // The row's post text, such as "post 12".
        return ((TextView) row.findViewById(R.id.post_list_view_item_detail)).getText().toString();
    }

    @Test
    public void feedShowsServerPostsAndLoadsMore() {
        HomeActivity home = openHome();
        // The first page holds 10 of the 12 posts, newest first, so rows 0 to 9 run from "post 12"
        // down to "post 3".
        StandIn.waitUntil(() -> posts(home) == 10);
        assertEquals("post 12", text(firstRow(home)));

        // The discover fragment sits in the fragment_home container while the home page is shown.
        DiscoverFragment discover = (DiscoverFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // The next page brings the last two posts, which land at rows 10 and 11.
        discover.onLoadMore();
        StandIn.waitUntil(() -> posts(home) > 10);
        assertEquals("post 2", text(row(home, 10)));
        assertEquals("post 1", text(row(home, 11)));
    }

    @Test
    public void likingAPostInTheFeed() {
        HomeActivity home = openHome();
        StandIn.waitUntil(() -> posts(home) == 10);
        firstRow(home).findViewById(R.id.post_list_view_item_like_btn).performClick();
        // The like button's label is the like count, so one like from me turns it to "1";
        // contentEquals is used because getText returns a CharSequence.
        StandIn.waitUntil(() -> "1".contentEquals(((TextView) firstRow(home).findViewById(R.id.post_list_view_item_like_btn)).getText()));
    }

    @Test
    public void followingAnAuthorFromTheFeed() {
        HomeActivity home = openHome();
        StandIn.waitUntil(() -> posts(home) == 10);
        firstRow(home).findViewById(R.id.post_list_view_item_follow).performClick();
        String followed = home.getString(R.string.action_followed);
        StandIn.waitUntil(() -> followed.contentEquals(((TextView) firstRow(home).findViewById(R.id.post_list_view_item_follow)).getText()));
    }

    @Test
    public void friendsPageListsFollowsAndFans() {
        // A fresh sign-in, so the follows group ends up holding just the one member followed
        // below.
        String newMobile = StandIn.signIn(); // a new member: no follows, no fans
        String newId = UserManager.getInstance().getUserId();
        HomeActivity home = openHome();
        ListView menu = (ListView) home.findViewById(R.id.slidingMenu);
        // Menu position 1 opens the friends page in fragment_home; the grid only exists once that
        // page is shown.
        menu.performItemClick(null, 1, 0);
        StandIn.waitUntil(() -> home.findViewById(R.id.friend_kol_grid_view) != null);
        // Kept so the reopened page can later be told apart from this instance.
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        GridView kols = (GridView) home.findViewById(R.id.friend_kol_grid_view);
        // The recommended members come from the server, so the test waits for at least one.
        StandIn.waitUntil(() -> kols.getAdapter().getCount() > 0);
        View kol = kols.getAdapter().getView(0, null, kols);
        String kolName = ((TextView) kol.findViewById(R.id.friend_kol_item_name)).getText().toString();
        // Following the first recommended member should add the "my follows" group to the list
        // below.
        kol.findViewById(R.id.friend_kol_item_follow).performClick();
        ExpandableListView friends = (ExpandableListView) home.findViewById(R.id.friend_list_view);
        String follows = home.getString(R.string.friends_my_follow);
        // The group appears only after the follow is saved.
        StandIn.waitUntil(() -> groups(friends).contains(follows));
        assertEquals(Collections.singletonList(kolName), names(friends, follows));

        // Someone follows the new member; the page, opened again, lists them as a fan.
        StandIn.signIn();
        // Yet another fresh member, who becomes the fan; their name is read while they are signed
        // in.
        String fanName = ((UserData) StandIn.call(task -> APIManager.getInstance().getUserProfile(UserManager.getInstance().getUserId(), task))).username;
        StandIn.call(task -> APIManager.getInstance().like(LikeType.Member, newId, task));
        // Signs the new member back in before the page reloads, so the fan shows up in their own
        // list.
        StandIn.call(task -> HeHaManager.getInstance().getHeHaToken(StandIn.AREA, newMobile, StandIn.PASSWORD, false, false, task));
        // Leaving for position 0 and returning to 1 makes a new friends page, which loads again
        // from the server.
        menu.performItemClick(null, 0, 0);
        menu.performItemClick(null, 1, 0);
        // Both checks are needed: an unchanged instance would still show the old groups.
        StandIn.waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_home) instanceof FriendFragment
                && home.getSupportFragmentManager().findFragmentById(R.id.fragment_home) != page);
        ExpandableListView reopened = (ExpandableListView) home.findViewById(R.id.friend_list_view);
        String fans = home.getString(R.string.friends_my_fans);
        StandIn.waitUntil(() -> groups(reopened).contains(fans) && groups(reopened).contains(follows));
        assertEquals(Collections.singletonList(fanName), names(reopened, fans));
        assertEquals(Collections.singletonList(kolName), names(reopened, follows));
    }

    /** The names a friends page group lists. */
    private static List<String> names(ExpandableListView friends, String group) {
        // Each group has a single child, a ListView of member rows; the caller must wait for the
        // group first, since indexOf returns -1 when it is missing.
        ListView rows = (ListView) friends.getExpandableListAdapter().getChildView(groups(friends).indexOf(group), 0, true, null, friends);
        return StandIn.texts(rows, R.id.follow_list_view_name);
    }

    /**
     * Builds each group's header view and reads its label, in adapter order.
     */
    private static ArrayList<String> groups(ExpandableListView list) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            out.add(((TextView) group.findViewById(R.id.friend_expandable_group_item_text)).getText().toString());
        }
        return out;
    }

    /** The device's geocoder: every fix lies in Guangzhou. */
    @Implements(Geocoder.class)
    public static class GuangzhouGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns one address whose locality is
         * Guangzhou, so any fix the app geocodes falls in that city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("广州市");
            return Collections.singletonList(address);
        }
    }

    /**
     * The geocoder shadow applies to this test only.
     */
    @Test
    @Config(shadows = GuangzhouGeocoder.class)
    public void locatedInGuangzhouTheFeedShowsTopicsAndAPostTakesAPlace() throws Exception {
        HomeActivity home = openHome();
        // The location service intent the home screen started on opening.
        Intent locating = shadowOf(home).getNextStartedService();
        ShadowLocationManager locations = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, guangzhou());
        // Robolectric does not run started services on its own, so the test builds LocationService
        // with that intent and starts it with start id 1.
        Robolectric.buildService(LocationService.class, locating).create().startCommand(0, 1);
        RecyclerView highlighted = home.findViewById(R.id.gz_topic_recycler_view);
        // The Guangzhou topic row is shown only once the app has located the device in that city,
        // and then it holds one topic.
        StandIn.waitUntil(() -> highlighted.isShown() && highlighted.getAdapter().getItemCount() == 1);

        home.findViewById(R.id.gz_discovery_topic_item_more).performClick();
        // The more button starts the hot topic summary, which is opened from the intent the home
        // screen started.
        HotTopicSummaryActivity summary = screens.open(HotTopicSummaryActivity.class, shadowOf(home).getNextStartedActivity());
        ListView topics = (ListView) summary.findViewById(R.id.hot_topic_summary_list_view);
        // The summary lists two topics; the second one's image leads to topic "2".
        StandIn.waitUntil(() -> topics.getAdapter().getCount() == 2);
        topics.getAdapter().getView(1, null, topics).findViewById(R.id.home_page_hot_topic_image).performClick();
        HotTopicActivity topic = screens.open(HotTopicActivity.class, shadowOf(summary).getNextStartedActivity());
        assertEquals("2", topic.getIntent().getStringExtra("topicId"));
        // The topic screen loads its topic into a private field, and the post menu needs it before
        // it can make a post.
        StandIn.waitUntil(() -> ReflectionHelpers.getField(topic, "topic") != null);

        // A post from the topic's page: the composer offers a place.
        shadowOf(topic.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The post menu starts a photo picker for a result.
        shadowOf(topic).clickMenuItem(R.id.menu_topic_post);
        Intent picker = shadowOf(topic).getNextStartedActivityForResult().intent;
        File photo = new File(topic.getCacheDir(), "dimsum.jpg");
        // Writes a real 32 by 24 JPEG into the cache, so the path handed back as the picker result
        // names an existing file.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(topic).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        CreatePostActivity composer = screens.open(CreatePostActivity.class, shadowOf(topic).getNextStartedActivity());
        View placeRow = composer.findViewById(R.id.create_post_add_poi_layout);
        // The place row is shown for a post made in this located state.
        assertTrue(placeRow.isShown());
        placeRow.performClick();
        // Runs the main looper's queued tasks so the place list can open after the click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = composer.findViewById(R.id.poi_selection_list_view);
        // The list's adapter wraps header rows, so the count checked is the wrapped adapter's,
        // which holds the places alone.
        StandIn.waitUntil(() -> ((HeaderViewListAdapter) places.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Positions passed to performItemClick count the header rows, which is why position 1 is
        // clicked rather than 0.
        places.performItemClick(null, 1, 1);
        // Lets the selection's queued work finish before the text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) composer.findViewById(R.id.create_post_content_text)).setText("dim sum by the river");
        composer.findViewById(R.id.create_post_action).performClick();
        // The composer finishes once the post is published.
        StandIn.waitUntil(composer::isFinishing);

        ListView feed = topic.findViewById(R.id.tag_post_list_view);
        // The post row shows the chosen place's trimmed name after a single leading space.
        String place = " " + composer.selectedPoi.name.trim();
        // The newest post is the first row below the headers; the test waits until it exists and
        // shows the place.
        StandIn.waitUntil(() -> feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount()
                && place.contentEquals(((TextView) feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed).findViewById(R.id.post_list_view_item_address)).getText()));
    }

    private static Location guangzhou() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.1291);
        fix.setLongitude(113.3244);
        // Stamped with the current time, like a fix the provider has just made.
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void aNewPostIsSharedOnArrivingHome() {
        // An 8 by 8 blank bitmap, turned to bytes as the image to share.
        byte[] image = BitmapUtils.BitmapToBytes(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // What the composer hands on after publishing with the WeChat toggle on.
        Intent afterPost = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("isGotoDiscovery", true).putExtra("isShareWX", true).putExtra(ShareUtils.IMAGE_DATA, image);
        // The share runs as the screen opens, so the toast can be read right after.
        HomeActivity home = screens.open(HomeActivity.class, afterPost);
        // No WeChat on this device: the share says so.
        assertEquals(home.getString(R.string.message_share_fail_no_wx), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreenLocatesTheDeviceOrReportsFailure() {
        HomeActivity home = openHome();
        Intent locating = shadowOf(home).getNextStartedService();
        // The intent must name LocationService before it is run by hand below.
        assertEquals(LocationService.class.getName(), locating.getComponent().getClassName());
        ShadowLocationManager locations = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, guangzhou());

        // Start id 1 with a fresh service instance built from the home screen's intent.
        Robolectric.buildService(LocationService.class, locating).create().startCommand(0, 1);
        // This fix's broadcast first: an earlier test may have left the device located.
        StandIn.waitUntil(() -> shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> Constants.INTENT_ACTION_UPDATE_DATA.equals(sent.getAction())));
        // Waits on the location state that the later assertion reads.
        StandIn.waitUntil(() -> GPSLocationManager.getInstance().isEnableLocated());
        // The latitude given by the fix, within a tolerance of 1e-6.
        assertEquals(23.1291, GPSLocationManager.getInstance().latitude, 1e-6);

        // With no last known fix, a new run of the service should report the device as not
        // located.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // A second service instance with start id 2.
        Robolectric.buildService(LocationService.class, locating).create().startCommand(0, 2);
        StandIn.waitUntil(() -> !GPSLocationManager.getInstance().isEnableLocated());
    }

    @Test
    public void guestTappingLikeIsSentToSignIn() {
        SocialManager.getInstance().clearAllStatus();
        // With no member signed in, the launcher leads to the welcome screen.
        MainActivity welcome = screens.open(MainActivity.class, screens.launch());
        // Browsing as a guest opens the home screen without signing in.
        welcome.findViewById(R.id.main_btn_browse).performClick();
        HomeActivity home = screens.open(HomeActivity.class, shadowOf(welcome).getNextStartedActivity());
        // The feed still shows the first page of 10 posts to a guest.
        StandIn.waitUntil(() -> posts(home) == 10);
        firstRow(home).findViewById(R.id.post_list_view_item_like_btn).performClick();
        // A guest's like starts the welcome screen instead of sending the like.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The isGotoLogin extra takes the welcome screen on to sign-in.
        assertTrue(next.getBooleanExtra("isGotoLogin", false));
    }
}
