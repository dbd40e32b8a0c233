/*
 * Drives the post detail screen and the screens around it, such as tag and topic lists, the image
 * viewer, the composer and an ad web page, through Robolectric against the server the StandIn
 * helpers reach. Each test signs up a member through StandIn, publishes posts over APIManager with
 * post(), then opens the detail screen by a deep link or as a feed row would and acts through its
 * views and private popup fields. open() waits until the loading dialog closes and checks the post
 * text, so a screen is only handed on once its post has loaded. Sharing tests first find WeChat,
 * QQ or Weibo missing, then mark WeChat or Weibo installed with StandIn.install, and check the
 * intent handed to that app.
 */
package com.pelraro.qs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.StandIn;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.widget.ConfirmDialog;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.social.SinaWeiboManager;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.WeChatManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** A post's detail, its images, tags and topics, through the screens a user reaches them by. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Supplies open(), which builds each screen for a test.
     */
    @Rule
    public final StandIn.Screens screens = new StandIn.Screens();

    /** Publishes a post as the signed-in member and returns it as the server lists it. */
    private static PostData post(List<String> tags, ImageData... images) {
        // Every post made here has the same text, which open() checks.
        StandIn.call(t -> APIManager.getInstance().createPost(null, Arrays.asList(images), tags, "a post about tea", t));
        // Lists the signed-in member's posts, and only the first entry is kept.
        PostList mine = (PostList) StandIn.call(t -> APIManager.getInstance().getPosts(null, UserManager.getInstance().getUserId(), 0, 1, t));
        // The tests take the first entry as the post just published; an empty list would throw
        // here.
        return mine.data.get(0);
    }

    /** Opens a post by its link, as the system hands the link to the app. */
    private PostDetailActivity openByLink(PostData post) {
        // The deep link form the app accepts, with the post id as the last path segment.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hehalife://hehalife.pelraro.com/posts/" + post.id));
        // The manifest must route this link to the detail screen before the test opens it.
        assertEquals(PostDetailActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        return open(link);
    }

    /** Opens a post as a feed row does, handing the post itself over. */
    private PostDetailActivity openFromFeed(PostData post) {
        // The feed row path hands over the whole PostData under "postData", not just an id.
        return open(new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("postData", post));
    }

    private PostDetailActivity open(Intent intent) {
        PostDetailActivity activity = screens.open(PostDetailActivity.class, intent);
        // The loading dialog closes once the post and its comments have come.
        StandIn.waitUntil(() -> !((Dialog) ReflectionHelpers.getField(activity, "loadingDialog")).isShowing());
        // Every post made by post() carries this text, so a mismatch means the wrong post loaded.
        assertEquals("a post about tea", text(activity, R.id.post_list_view_item_detail));
        return activity;
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns null when the screen has no such view.
        return view == null ? null : view.getText().toString();
    }

    private static int comments(Activity activity) {
        // The adapter counts the comment rows the screen lists.
        return ((ListView) activity.findViewById(R.id.post_detail_comment_list)).getAdapter().getCount();
    }

    private static PopupWindow sharePanel(PostDetailActivity activity) {
        // The menu's more item opens the share panel.
        shadowOf(activity).clickMenuItem(R.id.menu_more);
        // Running the main looper lets the popup be built before the private field is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(activity, "shareWindow");
    }

    /**
     * Asserts the screen started next is the expected class, then opens it from that same intent.
     */
    private <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        return screens.open(to, next);
    }

    private static int posts(Activity activity) {
        ListView list = activity.findViewById(R.id.tag_post_list_view);
        // The wrapped adapter counts posts alone, not the list's header rows; 0 when the list is
        // absent.
        return list == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void aPostShowsItsCommentsAndLikers() {
        StandIn.signIn();
        PostData post = post(Collections.emptyList());
        // A comment and a like are added over the API before the screen opens, so both come from
        // the server.
        StandIn.call(t -> APIManager.getInstance().CreatePostComment(String.valueOf(post.id), "looks good", t));
        StandIn.call(t -> APIManager.getInstance().like(LikeType.Post, String.valueOf(post.id), t));

        PostDetailActivity activity = openByLink(post);
        StandIn.waitUntil(() -> comments(activity) == 1);
        // The like button's label is the like count.
        assertEquals("1", text(activity, R.id.post_list_view_item_like_btn));
        // The likers line is shown once the post has at least one like.
        assertTrue(activity.findViewById(R.id.post_list_view_item_like_text).isShown());
    }

    @Test
    public void aCommentIsPostedAndListed() {
        StandIn.signIn();
        // Opened first to check that commenting on one post leaves another post's open screen
        // alone.
        PostDetailActivity other = openByLink(post(Collections.emptyList()));
        PostData post = post(Collections.emptyList());
        PostDetailActivity activity = openByLink(post);
        ((EditText) activity.findViewById(R.id.post_detail_comment_edit)).setText("my comment");
        activity.findViewById(R.id.post_detail_send_comment).performClick();
        // The comment count label reads "1" once the server accepts the comment.
        StandIn.waitUntil(() -> "1".equals(text(activity, R.id.post_list_view_item_comment_text)));
        assertEquals(1, comments(activity));
        assertEquals("another post's screen keeps its own post", "0", text(other, R.id.post_list_view_item_comment_text));
        ((EditText) activity.findViewById(R.id.post_detail_comment_edit)).setText("a later comment");
        activity.findViewById(R.id.post_detail_send_comment).performClick();
        StandIn.waitUntil(() -> "2".equals(text(activity, R.id.post_list_view_item_comment_text)));
        // Newest first, on the screen and as the server lists them when the post opens again.
        List<String> newestFirst = Arrays.asList("a later comment", "my comment");
        assertEquals(newestFirst, commentTexts(activity));
        // Opening the post again reloads comments from the server, and they must come back in the
        // same order.
        assertEquals(newestFirst, commentTexts(openByLink(post)));
    }

    private static List<String> commentTexts(Activity activity) {
        // Reads each comment row's content from the comment list.
        return StandIn.texts(activity.findViewById(R.id.post_detail_comment_list), R.id.comment_list_item_content);
    }

    @Test
    public void aLikeIsCountedAndTakenBack() {
        StandIn.signIn();
        // Opened the feed row way, with the post object already in the intent.
        PostDetailActivity activity = openFromFeed(post(Collections.emptyList()));
        activity.findViewById(R.id.post_list_view_item_like_btn).performClick();
        // One click likes and a second takes the like back, so the count goes 1 then 0.
        StandIn.waitUntil(() -> "1".equals(text(activity, R.id.post_list_view_item_like_btn)));
        activity.findViewById(R.id.post_list_view_item_like_btn).performClick();
        StandIn.waitUntil(() -> "0".equals(text(activity, R.id.post_list_view_item_like_btn)));
    }

    @Test
    public void theAuthorIsFollowedAndUnfollowed() {
        StandIn.signIn();
        // The first member writes the post; the second sign-in is the one who follows the author.
        PostData post = post(Collections.emptyList());
        StandIn.signIn();
        PostDetailActivity activity = openByLink(post);
        activity.findViewById(R.id.post_list_view_item_follow).performClick();
        // The follow button's label switches between the followed and follow strings.
        StandIn.waitUntil(() -> activity.getString(R.string.action_followed).equals(text(activity, R.id.post_list_view_item_follow)));
        activity.findViewById(R.id.post_list_view_item_follow).performClick();
        StandIn.waitUntil(() -> activity.getString(R.string.action_follow).equals(text(activity, R.id.post_list_view_item_follow)));
    }

    @Test
    public void oneDeletesOnesOwnPost() {
        StandIn.signIn();
        // A second screen kept open to check that deleting one post does not close screens for
        // other posts.
        PostDetailActivity other = openByLink(post(Collections.emptyList()));
        PostDetailActivity activity = openByLink(post(Collections.emptyList()));
        // The delete button in the share panel opens the more window, whose delete item asks for
        // confirmation.
        sharePanel(activity).getContentView().findViewById(R.id.del_post_btn).performClick();
        PopupWindow more = ReflectionHelpers.getField(activity, "moreWindow");
        more.getContentView().findViewById(R.id.post_more_window_delete).performClick();
        // Confirming in the latest dialog sends the delete; the screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.publish_dialog_confirm_btn).performClick();
        StandIn.waitUntil(activity::isFinishing);
        assertFalse("another post's screen stays open", other.isFinishing());
    }

    @Test
    public void someoneElsesPostIsReportedAsSpam() {
        StandIn.signIn();
        // The post is made by one member and reported by a second one.
        PostData post = post(Collections.emptyList());
        StandIn.signIn();
        PostDetailActivity activity = openByLink(post);
        sharePanel(activity).getContentView().findViewById(R.id.report_spam).performClick();
        // The result is shown in a ConfirmDialog, whose text must be the success message.
        StandIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(activity.getString(R.string.report_spam_success),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.publish_dialog_text)).getText().toString());
    }


    @Test
    public void aPostOpenedByLinkIsHandedToWeChatOnceLoaded() {
        StandIn.signIn();
        PostData post = post(Collections.emptyList());
        PostDetailActivity activity = openByLink(post);
        // With WeChat not installed, the share fails with a toast.
        sharePanel(activity).getContentView().findViewById(R.id.poi_detail_share_wx).performClick();
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.message_share_fail_no_wx), ShadowToast.getTextOfLatestToast());

        // From here WeChat counts as installed, so a share hands an intent to its package.
        StandIn.install("com.tencent.mm", WeChatManager.getInstance());
        // Scene 0 is the WeChat button and scene 1 the friends button, and each must arrive as the
        // intent's "scene" extra.
        for (int scene = 0; scene < 2; scene++) {
            sharePanel(activity).getContentView().findViewById(scene == 0 ? R.id.poi_detail_share_wx : R.id.poi_detail_share_friends).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // re-arms the panel's click debounce, as the next frame would
            Intent handed = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.tencent.mm", handed.getPackage());
            // The shared link is the portal's post page for this post id.
            assertEquals("http://uat-portal.company.example/posts/" + post.id, handed.getStringExtra("webpageUrl"));
            // The description is the post text followed by a single space.
            assertEquals("a post about tea ", handed.getStringExtra("description"));
            assertEquals(scene, handed.getIntExtra("scene", -1));
        }
    }

    @Test
    public void anAdPageSharesTheAd() {
        AdData ad = new AdData();
        // The ad travels as a serializable "share_bean" inside the "share_extra" bundle.
        ad.title = "早茶节";
        ad.link = "http://portal.company.example/a1";
        Bundle extra = new Bundle();
        extra.putSerializable("share_bean", ad);
        Intent banner = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("loadUrl", ad.link).putExtra("showShare", true).putExtra("share_extra", extra);
        WebViewActivity page = screens.open(WebViewActivity.class, banner);
        // The title bar's right button opens the share window once the main looper runs.
        page.findViewById(R.id.title_btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((PopupWindow) ReflectionHelpers.getField(page, "shareWindow")).getContentView().findViewById(R.id.poi_detail_share_qq).performClick();
        StandIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // With QQ not installed, the share reports so in a toast.
        assertEquals(page.getString(R.string.alert_not_install_qq), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTagOpensItsPostsAndThePostThenSharesToWeibo() {
        StandIn.signIn();
        // A unique tag, so the tag page lists this one post and nothing left over from earlier
        // runs.
        String tag = "tag" + System.nanoTime();
        PostDetailActivity activity = openByLink(post(Collections.singletonList(tag)));
        // The first tag view opens the tag's post list.
        activity.findViewById(R.id.post_tag_text_1).performClick();
        // Built with a controller rather than screens.open, so the test can pause, stop and
        // destroy it below.
        ActivityController<PostCommonActivity> tagPage = Robolectric.buildActivity(PostCommonActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        PostCommonActivity tagPosts = tagPage.get();
        StandIn.waitUntil(() -> posts(tagPosts) == 1);
        // The tag page titles itself with the tag.
        assertEquals(tag, text(tagPosts, R.id.common_activity_title_text));

        // Back on the post, which still shares to Weibo.
        tagPage.pause().stop().destroy();
        StandIn.install("com.sina.weibo", SinaWeiboManager.getInstance());
        sharePanel(activity).getContentView().findViewById(R.id.poi_detail_share_wb).performClick();
        // Waits for an intent without taking it, then takes it to check its package.
        StandIn.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("com.sina.weibo", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void aPostThatNoLongerExistsSaysSoAndClosesTheLoadingDialog() {
        StandIn.signIn();
        PostData post = post(Collections.emptyList());
        // Deleted on the server before the link is opened, so loading it must fail.
        StandIn.call(t -> APIManager.getInstance().deletePost(String.valueOf(post.id), t));
        // Opened without open(), which would expect the post text to load.
        PostDetailActivity activity = screens.open(PostDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hehalife://hehalife.pelraro.com/posts/" + post.id)));
        // A missing post is reported with the not found toast, and the loading dialog must not
        // stay up.
        StandIn.waitUntil(() -> activity.getString(R.string.err_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((Dialog) ReflectionHelpers.getField(activity, "loadingDialog")).isShowing());

        // A like of another post leaves this screen, which has no post, as it is.
        PostDetailActivity liked = openFromFeed(post(Collections.emptyList()));
        // The like goes to a different, existing post.
        liked.findViewById(R.id.post_list_view_item_like_btn).performClick();
        StandIn.waitUntil(() -> "1".equals(text(liked, R.id.post_list_view_item_like_btn)));
        assertFalse(activity.isFinishing());

        // A link that names no post opens an empty screen.
        assertFalse(screens.open(PostDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("hehalife://hehalife.pelraro.com/posts/"))).isFinishing());

        // Offline, the screen says so and closes its loading dialog too.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This path hands the id as "postID" instead of a link or a whole post.
        PostDetailActivity offline = screens.open(PostDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class).putExtra("postID", post.id));
        // The no network toast is shown as the screen opens, with no wait.
        assertEquals(offline.getString(R.string.alert_no_network_load), ShadowToast.getTextOfLatestToast());
        assertFalse(((Dialog) ReflectionHelpers.getField(offline, "loadingDialog")).isShowing());
    }

    @Test
    public void aTopicShowsItsHeaderAndPosts() {
        StandIn.signIn();
        // Published with the tag topic "1" collects, so the topic lists it.
        post(Collections.singletonList("早茶"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotTopicActivity.class).putExtra("topicId", "1");
        HotTopicActivity topic = screens.open(HotTopicActivity.class, intent);
        StandIn.waitUntil(() -> posts(topic) == 1);
        // The header shows the topic name between hash marks.
        assertEquals("#早茶季#", text(topic, R.id.topic_text));

        // A post published meanwhile refreshes the header's figures, and the header is not doubled.
        post(Collections.singletonList("早茶"));
        // Raises the post store's "create_post" action, which the open topic screen answers by
        // reloading.
        ActionCreators.invoke(FluxGlobal.getInstance().postStore, "create_post");
        // The description ends with the new share count of 2, and the list shows both posts.
        StandIn.waitUntil(() -> text(topic, R.id.topic_description_text).endsWith("2个分享") && posts(topic) == 2);
        // Reloading must keep three header rows rather than add the header again.
        assertEquals(3, ((ListView) topic.findViewById(R.id.tag_post_list_view)).getHeaderViewsCount());
    }

    @Test
    public void aPostMadeFromATopicCarriesItsTagAndIsSharedOncePublished() throws Exception {
        StandIn.signIn();
        // Storage permission lets the post menu start the photo picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotTopicActivity.class).putExtra("topicId", "2");
        HotTopicActivity topic = screens.open(HotTopicActivity.class, intent);
        // The topic must load before the post menu can start a post from it.
        StandIn.waitUntil(() -> ReflectionHelpers.getField(topic, "topic") != null);

        shadowOf(topic).clickMenuItem(R.id.menu_topic_post);
        Intent picker = shadowOf(topic).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hotpot.jpg");
        // A real 32 by 24 JPEG, so the picked path names an existing file.
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(topic).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        CreatePostActivity composer = follow(topic, CreatePostActivity.class);
        ((EditText) composer.findViewById(R.id.create_post_content_text)).setText("hotpot night");
        // Turns on the WeChat share for this post.
        composer.findViewById(R.id.create_post_wx).performClick();
        // Installed before publishing, so the share after the post reaches WeChat.
        StandIn.install("com.tencent.mm", WeChatManager.getInstance());
        composer.findViewById(R.id.create_post_action).performClick();
        StandIn.waitUntil(composer::isFinishing);

        // The share intent is started from the topic screen, which the composer returns to once it
        // finishes.
        Intent handed = shadowOf(topic).getNextStartedActivity();
        assertEquals("com.tencent.mm", handed.getPackage());
        assertEquals("hotpot night", handed.getStringExtra("description"));
        // The post's photo is sent as image bytes.
        assertTrue(handed.getByteArrayExtra("imageData").length > 0);
        PostList mine = (PostList) StandIn.call(t -> APIManager.getInstance().getPosts(null, UserManager.getInstance().getUserId(), 0, 1, t));
        // The published post carries topic 2's tag and no other.
        assertEquals(Collections.singletonList("火锅"), mine.data.get(0).tags);
    }

    @Test
    public void anImageOpensFullScreen() {
        StandIn.signIn();
        // Two images, so the second image view has a picture to open.
        PostDetailActivity activity = openByLink(post(Collections.emptyList(),
                new ImageData("http://img.example/a.jpg", 10, 10), new ImageData("http://img.example/b.jpg", 10, 10)));
        // Clicking the second image opens the viewer at that image.
        activity.findViewById(R.id.post_list_view_item_image_2).performClick();
        PostCommonActivity viewer = follow(activity, PostCommonActivity.class);
        // The pager index is zero-based, so the second image is item 1, and the title counts it as
        // 2 of 2.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.post_images_pager)).getCurrentItem());
        assertEquals("2/2", text(viewer, R.id.common_activity_title_text));
    }

    @Test
    public void aGuestWhoCommentsIsSentToSignIn() {
        StandIn.signIn();
        PostData post = post(Collections.emptyList());
        // Signs out after publishing, so the post is opened as a guest.
        SocialManager.getInstance().clearAllStatus();
        PostDetailActivity activity = openByLink(post);
        ((EditText) activity.findViewById(R.id.post_detail_comment_edit)).setText("hi");
        // A guest's send starts the welcome screen instead of posting.
        activity.findViewById(R.id.post_detail_send_comment).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The isGotoLogin extra takes the welcome screen on to sign-in.
        assertTrue(next.getBooleanExtra("isGotoLogin", false));
    }
}
