/*
 * Holds the post feed list and applies post actions, dispatching an event of the action's type
 * after each one. The public set(PostData), which MessageStore calls directly, sends nothing.
 * Unlike and comment also update the same-id copy in the list, matched with ==, while like changes
 * only the passed post. indexData remembers the last deleted post.
 */
package com.pelraro.qs.flux.stores;

import android.util.Log;

import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Store;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PostStore extends Store {

    private static final String TAG = "PostStore";

    private PostData indexData;

    public void setIndexData(PostData indexData) {
        this.indexData = indexData;
    }

    public PostData getIndexData() {
        return indexData;
    }

    /**
     * Starts empty and is only ever replaced by a non-null list, so getList never returns null.
     */
    private List<PostData> list = new ArrayList<>();

    public List<PostData> getList() {
        return list;
    }

    private void set(List<PostData> posts) {
        if (posts != null) {
            // Keeps the caller's list object itself, so later edits made here and by the caller
            // act on the same list.
            list = posts;
            dispatchEvent(new FluxActions(FluxActions.SET_POST_LIST));
        }
    }

    /**
     * Replaces the first entry whose id equals postData's and returns true; with ids 5, 7, 9 and a
     * post of id 7, index 1 is replaced. No match returns false and changes nothing.
     */
    public boolean set(PostData postData) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == postData.id) {
                    list.set(i, postData);
                    return true;
                }
            }
        }
        return false;
    }

    private void clear() {
        if (list != null) {
            list.clear();
        }
        dispatchEvent(new FluxActions(FluxActions.CLEAR_POST_LIST));
    }

    private void like(PostData postData, LikeData likeData) {
        // Stamps the like with the current user so onUnLike can later find it by user id.
        likeData.user.username = UserManager.getInstance().getUsername();
        likeData.user.id = UserManager.getInstance().getUserId();

        postData.like.total++;
        postData.like.is_liked = true;
        // Inserted at index 0, so the newest like comes first; the list copy of the post is not
        // touched here.
        postData.like.likes.add(0, likeData);

        ActionEvent event = new FluxActions(FluxActions.LIKE_POST);
        event.setTarget(postData);
        dispatchEvent(event);
    }

    private void delete(PostData postData) {

        // Recorded before removal so listeners that read getIndexData after DELETE_POST see which
        // post went.
        setIndexData(postData);

        if (list != null) {
            // First removes by equals, then the loop removes the first remaining entry with the
            // same id.
            list.remove(postData);
            for (int i = 0; i < list.size(); i++) {
                PostData data = list.get(i);
                if (data.id == postData.id) {
                    list.remove(i);
                    break;
                }
            }
        }
        dispatchEvent(new FluxActions(FluxActions.DELETE_POST));
    }

    private void unlike(PostData postData) {
        // The passed post and, through the loop, its same-id list copy each lose the current
        // user's like.
        onUnLike(postData);

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PostData data = list.get(i);
                if (data.id == postData.id) {
                    onUnLike(data);
                    break;
                }
            }
        }

        ActionEvent event = new FluxActions(FluxActions.UNLIKE_POST);
        event.setTarget(postData);
        dispatchEvent(event);
    }

    private void create() {
        dispatchEvent(new FluxActions(FluxActions.CREATE_POST));
    }

    private void createComment(PostData postData) {
        if (list != null) {
            // The list copy and the passed post are incremented separately, unless they are the
            // same object.
            for (int i = 0; i < list.size(); i++) {
                PostData data = list.get(i);
                if (data.id == postData.id && data != postData) {
                    data.total_comments++;
                    break;
                }
            }
        }
        postData.total_comments++;

        ActionEvent event = new FluxActions(FluxActions.CREATE_COMMENT);
        event.setTarget(postData);
        dispatchEvent(event);
    }

    @Override
    public void invoke(final String action, final Object[] data) {
        super.invoke(action, data);

        switch (action) {

            case FluxActions.SET_POST_LIST:
                // An unchecked cast; a null payload reaches set and is ignored without an event.
                List<PostData> posts = (List<PostData>) data[0];
                set(posts);
                break;

            case FluxActions.CLEAR_POST_LIST:
                clear();
                break;

            case FluxActions.LIKE_POST:
                PostData postData = (PostData) data[0];
                // LIKE_POST takes the post and, when the caller has it, the new like.
                LikeData likeData = data.length > 1 ? (LikeData) data[1] : new LikeData();
                like(postData, likeData);
                break;

            case FluxActions.UNLIKE_POST:
                postData = (PostData) data[0];
                unlike(postData);
                break;

            case FluxActions.CREATE_POST:
                create();
                break;

            case FluxActions.DELETE_POST:
                delete((PostData) data[0]);
                break;

            case FluxActions.CREATE_COMMENT:
                postData = (PostData) data[0];
                createComment(postData);
                break;
        }
    }

    private void onLikeComplete(final PostData post) {
    }

    private void onUnLike(PostData postData) {
        // Stays -1 when the current user has no like here, which makes onUnLikeComplete do
        // nothing; entries with a null user id are skipped.
        int unLikeIndex = -1;
        for (int i = 0; i < postData.like.likes.size(); i++) {
            Log.d(TAG, "" + postData.like.likes.get(i).user);
            Log.d(TAG, "" + postData.like.likes.get(i).user.id);
            if (postData.like.likes.get(i).user.id != null) {
                if (postData.like.likes.get(i).user.id.equals(UserManager.getInstance().getUserId())) {
                    unLikeIndex = i;
                    break;
                }
            }
        }
        onUnLikeComplete(postData, unLikeIndex);
    }

    /**
     * For a post with total 3 whose like by the current user sits at index 0, the like is removed,
     * is_liked becomes false and total drops to 2.
     */
    private void onUnLikeComplete(final PostData post, final int unLikeIndex) {
        if (post != null && unLikeIndex >= 0) {
            post.like.likes.remove(unLikeIndex);
            post.like.is_liked = false;
            post.like.total--;
        }
    }
}
