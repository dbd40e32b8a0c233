/*
 * Drives the post composer through whole user flows under Robolectric. Each test signs in through
 * StandIn, writes small blank JPEGs into the app's cache and starts CreatePostActivity with their
 * paths in the "postImages" extra. Screens the composer starts, such as the tag picker, the photo
 * viewer and the home feed, are only recorded as intents, so the test builds each one by hand from
 * the recorded intent and passes any result back itself. Server round trips are awaited with
 * StandIn.waitUntil. Together the tests check publishing and reading the post back from the feed,
 * removing a photo, the checks that block publishing, the profile entry point and the prompt shown
 * on back.
 */
package com.pelraro.qs.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.android.flexbox.FlexboxLayout;
import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.TagSearchData;
import com.pelraro.qs.widget.biz.PostTagRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The post composer, started with photos as the profile, place and my-posts pickers start it. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {
    /**
     * The running test application, kept after sign-in so that cache paths and string lookups go
     * through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Publishing posts and opening one's own profile both act as the signed-in user, so every
        // test signs in first.
        StandIn.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes an all-black 32x24 RGB JPEG into the cache dir and returns its path. A second call
     * with the same name would overwrite the file, so each test passes its own name (a.jpg to
     * g.jpg).
     */
    private String jpeg(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /**
     * setup() runs the composer through create, start and resume, so its views exist and can take
     * clicks. The paths are wrapped in an ArrayList because putStringArrayListExtra accepts only
     * that type.
     */
    private CreatePostActivity compose(String... paths) {
        Intent intent = new Intent(app, CreatePostActivity.class)
                .putStringArrayListExtra("postImages", new ArrayList<>(Arrays.asList(paths)));
        return Robolectric.buildActivity(CreatePostActivity.class, intent).setup().get();
    }

    @Test
    public void publishesPhotosAndTagThenShowsThePostFirstInTheFeed() throws Exception {
        CreatePostActivity composer = compose(jpeg("a.jpg"), jpeg("b.jpg"));
        // Both paths from the intent become entries in the composer's photo list, in order.
        assertEquals(2, composer.postImages.size());
        ((EditText) composer.findViewById(R.id.create_post_content_text)).setText("Noodles by the river");

        // The tap only records the picker's intent; the picker is then built from that intent so
        // it runs inside this test.
        composer.findViewById(R.id.create_post_add_tags_layout).performClick();
        PoiTagSelectionActivity tagPicker = Robolectric.buildActivity(PoiTagSelectionActivity.class,
                shadowOf(composer).getNextStartedActivity()).setup().get();
        ListView tags = tagPicker.findViewById(R.id.tag_search_list_view);
        // The tag list fills asynchronously from the server, so the test waits for at least one
        // row before reading row 0.
        StandIn.waitUntil(() -> tags.getAdapter().getCount() > 0);
        String tag = ((TagSearchData.DocsBean) tags.getAdapter().getItem(0)).tag;
        // The test passes no activity result back, yet the picked tag shows up as the first chip
        // in the composer.
        tags.performItemClick(null, 0, 0);
        assertTrue(tagPicker.isFinishing());
        FlexboxLayout chips = composer.findViewById(R.id.create_post_tags_text_layout);
        assertEquals(tag, ((PostTagRelativeLayout) chips.getChildAt(0)).getPostText());

        // Publishing uploads asynchronously, so the test waits until the composer finishes itself
        // before it reads the intent it started.
        composer.findViewById(R.id.create_post_action).performClick();
        StandIn.waitUntil(composer::isFinishing);
        Intent home = shadowOf(composer).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // Home is built from the composer's own intent, so the feed is loaded the way it is after
        // a real publish.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        ListView feed = homeActivity.findViewById(R.id.home_postListView);
        // The feed's adapter is wrapped in a HeaderViewListAdapter, so counts and items are read
        // from the wrapped adapter to leave the header rows out.
        StandIn.waitUntil(() -> feed.getAdapter() != null && ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getCount() > 0);
        // Item 0 of the wrapped adapter is the newest post, which must be the one just published.
        PostData first = (PostData) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("Noodles by the river", first.content);
        assertEquals(Arrays.asList(tag), first.tags);
        assertEquals(2, first.images.size());
        // Each uploaded image comes back as a URL. Reading any bytes from the second one shows
        // that the file can be fetched, not just that a path was recorded.
        try (InputStream in = new URL(first.images.get(1).path).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void removesAPhotoThroughTheViewer() throws Exception {
        String kept = jpeg("c.jpg");
        // c.jpg sits at index 0 and d.jpg at index 1, so the photo that is later removed is d.jpg.
        CreatePostActivity composer = compose(kept, jpeg("d.jpg"));
        GridView grid = composer.findViewById(R.id.upload_image_grid_view);
        // Tapping cell 1 opens the viewer for a result on the second photo.
        grid.performItemClick(null, 1, 1);
        Intent viewerIntent = shadowOf(composer).getNextStartedActivityForResult().intent;

        PostCommonActivity viewer = Robolectric.buildActivity(PostCommonActivity.class, viewerIntent).setup().get();
        viewer.findViewById(R.id.post_images_delete).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Robolectric does not route a finished activity's result back by itself. The test
        // therefore hands the viewer's result to the composer and idles the main looper so that
        // any updates the composer posts can run.
        shadowOf(composer).receiveResult(viewerIntent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        shadowOf(getMainLooper()).idle();

        assertEquals(1, composer.postImages.size());
        assertEquals(kept, composer.postImages.get(0).path);
        // With one photo left the grid still shows 2 cells, one more than there are photos.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void checksStopPublishingWithTheirMessage() throws Exception {
        // The 5000 limit in the toast is the value filled into the message_too_much_characters
        // string.
        CreatePostActivity composer = compose(jpeg("e.jpg"));
        EditText text = composer.findViewById(R.id.create_post_content_text);

        // The length rule counts characters without spaces and cuts the text back to 5000.
        char[] tooLong = new char[5001];
        Arrays.fill(tooLong, 'x');
        text.setText(new String(tooLong));
        assertEquals(app.getString(R.string.message_too_much_characters, 5000), ShadowToast.getTextOfLatestToast());
        assertEquals(5000, text.length());

        // Text made only of spaces counts as no content, so publishing stops with
        // message_no_content.
        text.setText("   ");
        composer.findViewById(R.id.create_post_action).performClick();
        assertEquals(app.getString(R.string.message_no_content), ShadowToast.getTextOfLatestToast());

        // Text and a photo, but neither a tag nor a place: a dialog, and nothing is sent.
        text.setText("Just a photo");
        composer.findViewById(R.id.create_post_action).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.publish_dialog_btn));
        // Idling runs anything queued by the tap. The asserts after it then show that no send
        // finished the composer and that no screen was started.
        shadowOf(getMainLooper()).idle();
        assertFalse(composer.isFinishing());
        assertNull(shadowOf(composer).getNextStartedActivity());
    }

    @Test
    public void myProfileWithNoPostsStartsTheComposerWithThePickedPhotos() throws Exception {
        // The storage permission is granted up front, so the share tap starts the photo picker
        // without asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // userID is the signed-in user's own id, so the profile shown is the user's own.
        Intent intent = new Intent(app, UserCommonActivity.class).putExtra("categoryTag", 3)
                .putExtra("userID", UserManager.getInstance().getUserId());
        UserCommonActivity profile = Robolectric.buildActivity(UserCommonActivity.class, intent).setup().get();
        View share = profile.findViewById(R.id.user_profile_center_need_share);
        // The share prompt is shown only after the profile's posts have loaded, so the test waits
        // until it is visible before tapping it.
        StandIn.waitUntil(share::isShown);
        share.performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>(Arrays.asList(jpeg("f.jpg")));
        // The picker's result carries the chosen paths under "select_result". The profile forwards
        // them unchanged as "postImages" when it starts the composer.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(CreatePostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(chosen, next.getStringArrayListExtra("postImages"));
    }

    @Test
    public void backAsksBeforeTheDraftIsDiscarded() throws Exception {
        CreatePostActivity composer = compose(jpeg("g.jpg"));
        // With a draft open, back shows a confirm dialog instead of finishing the activity.
        composer.onBackPressed();
        assertFalse(composer.isFinishing());
        // Only the dialog's confirm button discards the draft and finishes the composer.
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_dialog_confirm_btn).performClick();
        assertTrue(composer.isFinishing());
    }
}
