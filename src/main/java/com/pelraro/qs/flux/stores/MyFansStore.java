/*
 * Keeps the current user's fans list and the user's total_likes count in step, announcing each
 * change with an event of the action's own type. Actions arrive through invoke, which reads
 * data[0], so every action except CLEAR_MY_FANS_LIST needs at least one element. The list is null
 * until a LikeList is set.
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
public class MyFansStore extends Store {

    private LikeList list;

    public LikeList getList() {
        return list;
    }

    private void set(LikeList list) {
        this.list = list;

        // total_likes is overwritten with the new list's size, for example 4 when four likes
        // arrive; with no user data the count is skipped but the event still fires.
        if (UserManager.getInstance().getUserData() != null) {
            UserManager.getInstance().getUserData().total_likes = list.likes.size();
        }

        ActionEvent event = new FluxActions(FluxActions.SET_MY_FANS_LIST);
        dispatchEvent(event);
    }

    private void clear() {
        // Nothing to empty if no list was ever set or if it was reset to null.
        if (list != null) {
            list.likes.clear();
        }
        dispatchEvent(new FluxActions(FluxActions.CLEAR_MY_FANS_LIST));
    }

    private void add(LikeData likeData) {

        // Duplicates by userId are dropped: with userIds a and b held, adding b returns early with
        // no event and no count change, while adding c appends it, fires the event and bumps
        // total_likes.
        if (list != null) {
            for (LikeData like : list.likes) {
                if (like.userId.equals(likeData.userId)) {
                    return;
                }
            }
            list.likes.add(likeData);
            FluxGlobal.getInstance().myFansStore.getList().likes.size();

            dispatchEvent(new FluxActions(FluxActions.ADD_USER_TO_MY_FANS));

        }

        // With no list set, this is the only effect: the count still rises, though nothing is
        // stored or dispatched.
        if (UserManager.getInstance().getUserData() != null) {
            UserManager.getInstance().getUserData().total_likes++;
        }
    }

    private void remove(LikeData likeData) {

        // The break right after removal also exits the for-each loop. This avoids continuing the
        // iteration over a modified list.
        if (list != null && list.likes.size() > 0 && likeData != null) {
            for (LikeData like : list.likes) {
                if (like.userId.equals(likeData.userId)) {
                    list.likes.remove(like);
                    FluxGlobal.getInstance().myFansStore.getList().likes.size();

                    dispatchEvent(new FluxActions(FluxActions.REMOVE_USER_FROM_MY_FANS));
                    break;
                }
            }

        }

        // As in MyFollowsStore, the count drops whether or not an entry was found.
        if (UserManager.getInstance().getUserData() != null) {
            UserManager.getInstance().getUserData().total_likes--;
        }
    }

    @Override
    public void invoke(final String action, final Object[] data) {
        super.invoke(action, data);

        switch (action) {

            case FluxActions.SET_MY_FANS_LIST:
                // A null or non-LikeList payload fails instanceof, so the list is cleared without
                // calling set; no event fires and total_likes is left unchanged.
                if (data[0] instanceof LikeList) {
                    LikeList list = (LikeList) data[0];
                    set(list);
                } else {
                    this.list = null;
                }
                break;

            case FluxActions.CLEAR_MY_FANS_LIST:
                clear();
                break;

            case FluxActions.ADD_USER_TO_MY_FANS:
                LikeData like = (LikeData) data[0];
                add(like);
                break;

            case FluxActions.REMOVE_USER_FROM_MY_FANS:
                like = (LikeData) data[0];
                remove(like);
                break;
        }
    }
}
