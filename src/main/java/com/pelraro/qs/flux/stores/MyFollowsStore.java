/*
 * Keeps the list of users the current user follows in step with the total_likes_other count.
 * Unlike MyFansStore, add and remove attach the LikeData as the event target and always dispatch,
 * even when no list is set. As there, invoke reads data[0], so every action except
 * CLEAR_MY_FOLLOWS_LIST needs a non-empty array.
 */
package com.pelraro.qs.flux.stores;

import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.FluxActions;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Store;

@SuppressWarnings("unchecked")
public class MyFollowsStore extends Store {

    private static final String TAG = "MyFollowsStore";

    private LikeList list;

    public LikeList getList() {
        return list;
    }

    private void set(LikeList list) {
        this.list = list;

        if (UserManager.getInstance().getUserData() != null) {
            // total_likes_other is reset to the list size; set is reached only with a non-null
            // LikeList, so list itself is non-null here.
            UserManager.getInstance().getUserData().total_likes_other = list.likes.size();
        }

        ActionEvent event = new FluxActions(FluxActions.SET_MY_FOLLOWS_LIST);
        dispatchEvent(event);
    }

    private void clear() {
        // Nothing is emptied if no list is set.
        if (list != null) {
            list.likes.clear();
        }
        dispatchEvent(new FluxActions(FluxActions.CLEAR_MY_FOLLOWS_LIST));
    }

    private void add(LikeData likeData) {
        // No duplicate check: adding the same user twice stores two entries and raises the count
        // by two.
        if (list != null) {
            list.likes.add(likeData);
            FluxGlobal.getInstance().myFollowsStore.getList().likes.size();
        }

        // Runs whether or not the list exists, so a follow made before the list loads still
        // counts.
        if (UserManager.getInstance().getUserData() != null) {
            UserManager.getInstance().getUserData().total_likes_other++;
        }

        ActionEvent event = new FluxActions(FluxActions.ADD_USER_TO_MY_FOLLOWS);
        event.setTarget(likeData);
        dispatchEvent(event);
    }

    private void remove(LikeData likeData) {

        if (list != null && list.likes.size() > 0 && likeData != null) {
            for (LikeData like : list.likes) {
                // An entry's objectId (the followed user) is compared with the argument's objectId.
                // The break stops the loop right after removal, which keeps the for-each from failing.
                if (like.objectId.equals(likeData.objectId)) {
                    list.likes.remove(like);
                    FluxGlobal.getInstance().myFollowsStore.getList().likes.size();
                    break;
                }
            }
        }

        // The count drops even when no entry matched or likeData was null; for example, a count of
        // 3 becomes 2 either way.
        if (UserManager.getInstance().getUserData() != null) {
            UserManager.getInstance().getUserData().total_likes_other--;
        }

        // Listeners get the LikeData as the event target, so they can tell which user was
        // unfollowed.
        ActionEvent event = new FluxActions(FluxActions.REMOVE_USER_FROM_MY_FOLLOWS);
        event.setTarget(likeData);
        dispatchEvent(event);
    }

    @Override
    public void invoke(final String action, final Object[] data) {
        super.invoke(action, data);

        switch (action) {

            case FluxActions.SET_MY_FOLLOWS_LIST:
                // A null or non-LikeList payload nulls the list with no event and leaves the count
                // as it was.
                if (data[0] instanceof LikeList) {
                    LikeList list = (LikeList) data[0];
                    set(list);
                } else {
                    this.list = null;
                }
                break;

            case FluxActions.CLEAR_MY_FOLLOWS_LIST:
                clear();
                break;

            case FluxActions.ADD_USER_TO_MY_FOLLOWS:
                LikeData like = (LikeData) data[0];
                add(like);
                break;

            case FluxActions.REMOVE_USER_FROM_MY_FOLLOWS:
                like = (LikeData) data[0];
                remove(like);
                break;

        }
    }
}
