/*
 * Robolectric unit tests of the app's data, flux and utils rules: post-age and like texts,
 * deep-link parsing, mobile-number checks, the chosen city's name and three stores. setUp gives
 * every test the same starting point: AppGlobal is set up, the current user id is "me", and a
 * fresh UserData is made current so the stores have counts to change. post() builds a PostData
 * through Gson with created_at written in the app's post date format at a given age, and like()
 * builds a LikeData with its nested user filled in. The stores are shared singletons driven
 * through ActionCreators.invoke with an action type and its arguments.
 */
package com.pelraro.qs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.flux.stores.PostStore;
import com.pelraro.qs.location.SelectedCityModel;
import com.pelraro.qs.utils.LinkUtils;
import com.pelraro.qs.utils.LinkUtils.LinkType;
import com.pelraro.qs.utils.PhoneUtils;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.social.HeHaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Rules of the data, flux and utils parts: post age and like texts, deep links, numbers, stores. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private Context context;
    private UserData me;

    /**
     * Runs before each test; as the singletons outlive a test, a new UserData here resets the
     * counts the store tests check.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppGlobal.getInstance().init(context);
        HeHaManager.getInstance().userId = "me";
        me = new UserData();
        UserManager.getInstance().setUserData(me);
    }

    private PostData post(int id, long ageMillis) {
        // created_at is written in the same format the post reads it with, so the parsed age is
        // the requested one; an age of 5 minutes plus 1000 ms gives a time that long ago.
        String created = AppGlobal.getInstance().getPostDateFormat().format(new Date(System.currentTimeMillis() - ageMillis));
        // An empty likes array makes the like list exist, so the tests can append to it.
        return new Gson().fromJson("{\"id\":" + id + ",\"created_at\":\"" + created + "\",\"like\":{\"likes\":[]}}", PostData.class);
    }

    private static LikeData like(String userId, String objectId, String username) {
        LikeData like = new LikeData();
        like.userId = userId;
        like.objectId = objectId;
        // The nested user's name is what the like summary shows in bold.
        like.user.id = userId;
        like.user.username = username;
        return like;
    }

    @Test
    public void postAgeIsDescribedBySpan() {
        // Ages in milliseconds. Each one sits inside a single bucket, and the extra second or
        // minute keeps it off a bucket edge: 30 s, 5 min, 3 h, 36 h, 50 h and 10 days.
        long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
        assertEquals("刚刚", post(1, 30 * 1000L).getCreateDateDescription(context));
        assertEquals("5分钟前", post(1, 5 * minute + 1000).getCreateDateDescription());
        assertEquals("3小时前", post(1, 3 * hour + minute).getCreateDateDescription(context));
        // 36 hours gives the yesterday text; 50 hours gives the two-days text.
        assertEquals("昨天", post(1, 36 * hour).getCreateDateDescription(context));
        assertEquals("2天前", post(1, 50 * hour).getCreateDateDescription(context));
        PostData old = post(1, 10 * day);
        // Ten days is past every relative text, so the full date in the Chinese post format is
        // expected.
        assertEquals(AppGlobal.getInstance().getCnPostDateFormat().format(old.getCreateDate()), old.getCreateDateDescription(context));
    }

    @Test
    public void likeSummaryNamesAndBoldsTheLikers() {
        PostData post = post(1, 0);
        // With no likes there is a fixed text and no names.
        assertEquals("还没有人觉得很赞", post.getLikeDescription(context).toString());
        post.like.likes.add(like("a", "1", "Ann"));
        SpannableString one = post.getLikeDescription(context);
        assertEquals("Ann 觉得很赞", one.toString());
        post.like.likes.add(like("b", "1", "Bo"));
        SpannableString two = post.getLikeDescription(context);
        // Each liker's name gets its own bold StyleSpan: two likers give two spans, in the order
        // they were added.
        StyleSpan[] bold = two.getSpans(0, two.length(), StyleSpan.class);
        assertEquals(2, bold.length);
        assertEquals("Ann", two.subSequence(two.getSpanStart(bold[0]), two.getSpanEnd(bold[0])).toString());
        assertEquals("Bo", two.subSequence(two.getSpanStart(bold[1]), two.getSpanEnd(bold[1])).toString());
    }

    @Test
    public void deepLinksAreRouted() {
        String base = "hehalife://hehalife.pelraro.com/";
        assertEquals(LinkType.Post, LinkUtils.getType(base + "posts/42"));
        assertEquals("42", LinkUtils.getId(base + "posts/42", LinkType.Post));
        // A place id comes from the query parameter and not from the path.
        assertEquals(LinkType.Place, LinkUtils.getType(base + "place?id=9"));
        assertEquals("9", LinkUtils.getId(base + "place?id=9", LinkType.Place));
        // A percent-encoded id must not be taken for a format string.
        assertEquals(LinkType.AppPage, LinkUtils.getType(base + "topics/a%20b"));
        // The id comes back decoded, with %20 turned into a space.
        assertEquals("a b", LinkUtils.getId(base + "topics/a%20b", LinkType.AppPage));
        assertEquals(LinkType.Search, LinkUtils.getType(base + "search/places?q=cafe"));
        assertEquals("cafe", LinkUtils.getSearchKeyword(base + "search/places?q=cafe"));
        // Any address outside the app's scheme and host is typed as Web.
        assertEquals(LinkType.Web, LinkUtils.getType("https://example.com/posts/1"));
    }

    @Test
    public void mobileNumbersNeedExactDigits() {
        // Ten digits and a +86 prefix both fail; null gives false rather than an exception.
        assertTrue(PhoneUtils.isCNMobileNum("13912345678"));
        assertFalse(PhoneUtils.isCNMobileNum("1391234567"));
        assertFalse(PhoneUtils.isCNMobileNum("+8613912345"));
        assertFalse(PhoneUtils.isCNMobileNum(null));
        // The HK check needs eight digits and nothing else, so a trailing letter fails.
        assertTrue(PhoneUtils.isHKMobileNum("91234567"));
        assertFalse(PhoneUtils.isHKMobileNum("9123456a"));
    }

    @Test
    public void selectedCityLosesOnlyTheTrailingShi() {
        // The name starts, contains and ends with 市; only the last one is dropped, so 市中市 becomes
        // 市中.
        SelectedCityModel.getInstance().setSelectedCityName(context, "市中市");
        assertEquals("市中", SelectedCityModel.getInstance().getSelectedCityName(context));
    }

    @Test
    public void postStoreKeepsLikesAndCommentsInStep() {
        // listed is in the store's list and copy is a separate object with the same id 1, which
        // shows the store matches posts by id.
        PostStore store = FluxGlobal.getInstance().postStore;
        PostData listed = post(1, 0), copy = post(1, 0);
        ActionCreators.invoke(store, FluxActions.SET_POST_LIST, new ArrayList<>(Arrays.asList(listed)));
        final Object[] target = {null};
        // The listener keeps the target of the last LIKE_POST event.
        store.addEventListener(FluxActions.LIKE_POST, e -> target[0] = ((ActionEvent) e).getTarget());

        // With LikeData the like is added to listed and tagged with the current user's id, "me",
        // and the total goes from 0 to 1.
        ActionCreators.invoke(store, FluxActions.LIKE_POST, listed, new LikeData());
        assertSame(listed, target[0]);
        assertEquals(1, listed.like.total);
        assertEquals("me", listed.like.likes.get(0).user.id);
        // Even without the like data the passed post is marked as liked.
        ActionCreators.invoke(store, FluxActions.LIKE_POST, copy); // without the like data
        assertTrue(copy.like.is_liked);

        // Unliking copy also resets listed, found by id, from total 1 to 0.
        ActionCreators.invoke(store, FluxActions.UNLIKE_POST, copy);
        assertEquals(0, copy.like.total);
        assertEquals(0, listed.like.total);
        assertFalse(listed.like.is_liked);

        // A comment on listed makes 1; a comment on copy makes copy 1 and listed 2, so both the
        // passed post and the listed one are counted.
        ActionCreators.invoke(store, FluxActions.CREATE_COMMENT, listed);
        assertEquals(1, listed.total_comments);
        ActionCreators.invoke(store, FluxActions.CREATE_COMMENT, copy);
        assertEquals(1, copy.total_comments);
        assertEquals(2, listed.total_comments);
    }

    @Test
    public void followsStoreMatchesTheFollowedUser() {
        // The current user follows u2 and u3; setting the list sets total_likes_other to 2.
        LikeList follows = new LikeList();
        follows.likes.add(like("me", "u2", "U2"));
        follows.likes.add(like("me", "u3", "U3"));
        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, FluxActions.SET_MY_FOLLOWS_LIST, follows);
        assertEquals(2, me.total_likes_other);
        // As a post's page builds it: the current user follows objectId.
        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, FluxActions.REMOVE_USER_FROM_MY_FOLLOWS, like("me", "u2", "U2"));
        assertEquals(1, follows.likes.size());
        assertEquals("u3", follows.likes.get(0).objectId);
        assertEquals(1, me.total_likes_other);
        // As the member list builds it: both ids are the member's.
        LikeData member = like("u4", "u4", "U4");
        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, FluxActions.ADD_USER_TO_MY_FOLLOWS, member);
        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, FluxActions.REMOVE_USER_FROM_MY_FOLLOWS, like("u4", "u4", "U4"));
        assertEquals(1, follows.likes.size());
        assertEquals(1, me.total_likes_other);
    }

    @Test
    public void fansStoreCountsRemovedFans() {
        // f1 and f2 follow "me"; setting the list makes total_likes 2, and removing f1 lowers it
        // to 1.
        LikeList fans = new LikeList();
        fans.likes.add(like("f1", "me", "F1"));
        fans.likes.add(like("f2", "me", "F2"));
        ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, FluxActions.SET_MY_FANS_LIST, fans);
        assertEquals(2, me.total_likes);
        ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, FluxActions.REMOVE_USER_FROM_MY_FANS, like("f1", "me", "F1"));
        assertEquals(1, fans.likes.size());
        assertEquals(1, me.total_likes);
        // f2 is already in the list, so adding it again changes neither the list nor the count.
        ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, FluxActions.ADD_USER_TO_MY_FANS, like("f2", "me", "F2"));
        assertEquals(1, fans.likes.size());
        assertEquals(1, me.total_likes);
    }
}
