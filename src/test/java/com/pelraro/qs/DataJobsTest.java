package com.pelraro.qs;

import static com.pelraro.qs.StandIn.AREA;
import static com.pelraro.qs.StandIn.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.data.CommentData;
import com.pelraro.qs.data.FileData;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.MyMessageList;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.CommentList;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.sdk.social.HeHaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Data jobs of APIManager against the stand-in server: posts, likes, comments, follows, profile, places. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private static final String PLACE = "gz-005";
    private APIManager api;

    @Before
    public void setUp() {
        StandIn.pointApp();
        api = APIManager.getInstance();
    }

    private PostData newPost(String tag) {
        StandIn.call(t -> api.createPost(PLACE, Collections.<ImageData>emptyList(), Arrays.asList(tag), "post " + tag, t));
        PostList mine = (PostList) StandIn.call(t -> api.getPosts(null, HeHaManager.getInstance().userId, 0, 10, t));
        return mine.data.get(0);
    }

    private static void logIn(String mobile) {
        StandIn.call(t -> HeHaManager.getInstance().getHeHaToken(AREA, mobile, PASSWORD, false, false, t));
    }

    @Test
    public void createdPostComesBackByPlaceTagAndId() {
        StandIn.signIn();
        String tag = "tag" + System.nanoTime();
        PostData post = newPost(tag);
        assertEquals("post " + tag, post.content);
        assertEquals(PLACE, post.place.id);
        assertEquals(post.id, ((PostList) StandIn.call(t -> api.getPosts(PLACE, null, 0, 1, t))).data.get(0).id);
        PostList byTag = (PostList) StandIn.call(t -> api.getPostByTag(tag, 0, 10, t));
        assertEquals(1, byTag.total);
        assertEquals(HeHaManager.getInstance().userId, ((PostData) StandIn.call(t -> api.getPostById(String.valueOf(post.id), t))).created_by.id);
    }

    @Test
    public void likeShowsInLikesUntilUnliked() {
        StandIn.signIn();
        String id = String.valueOf(newPost("like").id);
        LikeData like = (LikeData) StandIn.call(t -> api.like(LikeType.Post, id, t));
        assertEquals(id, like.objectId);
        LikeList likes = (LikeList) StandIn.call(t -> api.getLikesWithTypes(LikeType.Post, id, true, t));
        assertTrue(likes.is_liked);
        assertEquals(HeHaManager.getInstance().userId, likes.likes.get(0).user.id);
        StandIn.failure(t -> api.like(LikeType.Post, id, t));
        StandIn.call(t -> api.unlike(LikeType.Post, id, t));
        assertEquals(0, ((LikeList) StandIn.call(t -> api.getLikesWithTypes(LikeType.Post, id, true, t))).total);
    }

    @Test
    public void commentReachesPostAndAuthorsNotifications() {
        String author = StandIn.signIn();
        String id = String.valueOf(newPost("comment").id);
        StandIn.signIn();
        CommentData sent = (CommentData) StandIn.call(t -> api.CreatePostComment(id, "nice place", t));
        CommentList comments = (CommentList) StandIn.call(t -> api.getPostComments(id, 0, 0, t));
        assertEquals(1, comments.getTotal());
        assertEquals(sent.getId(), comments.getDataList().get(0).getId());
        logIn(author);
        assertEquals(Integer.valueOf(1), StandIn.call(api::getUnreadMessageCount));
        MyMessageList notes = (MyMessageList) StandIn.call(t -> api.getNotifications("1", 0, 10, t));
        assertEquals(1, notes.total);
        assertEquals("nice place", notes.messageList.get(0).getContent());
        assertEquals(Integer.valueOf(0), StandIn.call(api::getUnreadMessageCount));
    }

    @Test
    public void followShowsInFollowsAndFans() {
        StandIn.signIn();
        String star = HeHaManager.getInstance().userId;
        StandIn.signIn();
        String fan = HeHaManager.getInstance().userId;
        StandIn.call(t -> api.like(LikeType.Member, star, t));
        assertEquals(star, ((LikeList) StandIn.call(t -> api.getMyFollowUser(fan, t))).likes.get(0).objectId);
        assertEquals(fan, ((LikeList) StandIn.call(t -> api.getMyFansUser(star, 0, -1, t))).likes.get(0).userId);
        UserData starData = (UserData) StandIn.call(t -> api.getUserProfile(star, t));
        assertTrue(starData.is_follow);
        assertEquals(1, starData.total_likes);
    }

    @Test
    public void uploadedPhotoBecomesTheProfileImage() throws Exception {
        StandIn.signIn();
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, 13, 10};
        Files.write(photo.toPath(), bytes);
        FileData file = (FileData) StandIn.call(t -> api.uploadFile(photo, t));
        try (InputStream in = new URL(file.Location).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }
        StandIn.call(t -> api.setUserProfile("Neo", "M", file.Location, t));
        UserData me = (UserData) StandIn.call(t -> api.getUserProfile(HeHaManager.getInstance().userId, t));
        assertEquals("Neo", me.username);
        assertEquals(file.Location, me.profile_img);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void placesAreSearchedByCategoryAndDistrict() {
        assertEquals(3, ((POIList) StandIn.call(t -> api.getPOIs(APIManager.kCategoryPrefix + "1", null, false, 0, t))).numFound);
        POIList found = (POIList) StandIn.call(t -> api.getPOIs(APIManager.kCategoryPrefix + "1", "越秀区", false, 0, t));
        assertEquals(1, found.numFound);
        assertEquals(PLACE, found.docs.get(0).id);
        assertEquals("北京路书店", ((POIList) StandIn.call(t -> api.getPOIs("书店", null, false, 0, t))).docs.get(0).name);
        assertEquals("天河城", ((POIData) StandIn.call(t -> api.getPOIById("gz-003", t))).name);
    }

    @Test
    public void onlyTheAuthorDeletesAPost() {
        String author = StandIn.signIn();
        String id = String.valueOf(newPost("delete").id);
        StandIn.signIn();
        StandIn.failure(t -> api.deletePost(id, t));
        logIn(author);
        StandIn.call(t -> api.deletePost(id, t));
        StandIn.failure(t -> api.getPostById(id, t));
        assertFalse(((PostList) StandIn.call(t -> api.getPosts(PLACE, null, 0, -1, t))).data.stream().anyMatch(p -> String.valueOf(p.id).equals(id)));
    }
}
