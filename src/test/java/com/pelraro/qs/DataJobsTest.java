package com.pelraro.qs;

import static com.pelraro.qs.StandIn.AREA;
import static com.pelraro.qs.StandIn.PASSWORD;
import static org.junit.Assert.assertEquals;

import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.MyMessageList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.sdk.social.HeHaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Data jobs of APIManager against the stand-in server that no screen test takes: the message
 * centre's notifications. (Posts, likes, comments, follows, uploads and places go through their
 * screens in the activity tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    @Test
    public void commentReachesTheAuthorsNotifications() {
        StandIn.pointApp();
        APIManager api = APIManager.getInstance();
        String author = StandIn.signIn();
        // The author posts at a place id with a single tag.
        StandIn.call(t -> api.createPost("gz-005", Collections.<ImageData>emptyList(), Arrays.asList("comment"), "post", t));
        // The newest post, page 0 of size 1, filtered by the author's user id, gives the new
        // post's id; it must be read before the next signIn replaces the session.
        String id = String.valueOf(((PostList) StandIn.call(t -> api.getPosts(null, HeHaManager.getInstance().userId, 0, 1, t))).data.get(0).id);
        // A second fresh member signs in, so the comment comes from someone other than the author.
        StandIn.signIn();
        StandIn.call(t -> api.CreatePostComment(id, "nice place", t));
        // Logs back in as the author with the shared PASSWORD, without registering again.
        StandIn.call(t -> HeHaManager.getInstance().getHeHaToken(AREA, author, PASSWORD, false, false, t));
        assertEquals(Integer.valueOf(1), StandIn.call(api::getUnreadMessageCount));
        MyMessageList notes = (MyMessageList) StandIn.call(t -> api.getNotifications("1", 0, 10, t));
        assertEquals(1, notes.total);
        assertEquals("nice place", notes.messageList.get(0).getContent());
        // Fetching the notifications marks them read, so the unread count goes back to 0.
        assertEquals(Integer.valueOf(0), StandIn.call(api::getUnreadMessageCount));
    }
}
