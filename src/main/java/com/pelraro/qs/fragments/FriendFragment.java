/*
 * Builds the friends page from three sources that can arrive in any order. The recommended users
 * are fetched directly and kept in kols. The follows and fans answers go to their flux stores, and
 * store events copy the stores' lists into follows and fans. Every arrival calls updateViews,
 * which redraws the grid and the expandable list from whatever has arrived so far. The grid shows
 * while both follows and fans are null or empty; otherwise the expandable list shows.
 */
package com.pelraro.qs.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.FriendExpandableAdapter;
import com.pelraro.qs.activity.adapter.FriendKolAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.KOLData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends page of the home screen: recommended users, the signed-in user's follows and fans in an
 * expandable list. While the user has neither follows nor fans, the recommended users are shown
 * as a grid with follow buttons instead.
 */
public class FriendFragment extends BaseFragment {

    /**
     * Count passed to getKOLs for the recommended users.
     */
    private static final int KOL_COUNT = 20;

    private ExpandableListView listView;
    private GridView kolGridView;
    private FriendExpandableAdapter listAdapter;
    private FriendKolAdapter kolAdapter;

    /**
     * Null until getKOLs answers. follows and fans stay null until their store events fire, and
     * updateViews treats null the same as empty.
     */
    private List<UserData> kols;
    private LikeList follows;
    private LikeList fans;

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are added here and removed in onDestroy. Both methods must pass the same
        // listener objects, or the removal misses them.
        addFluxEvents();
    }

    @Override
    public void onDestroy() {
        removeFluxEvents();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_friend, container, false);
        listView = (ExpandableListView) rootLayout.findViewById(R.id.friend_list_view);
        kolGridView = (GridView) rootLayout.findViewById(R.id.friend_kol_grid_view);
        listAdapter = new FriendExpandableAdapter(mContext);
        listView.setAdapter(listAdapter);
        kolAdapter = new FriendKolAdapter(mContext);
        kolGridView.setAdapter(kolAdapter);

        // Runs each time the view is made, so coming back to this page refetches all three lists.
        getData();
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.Friend);
    }

    private void getData() {
        // Offline, none of the three requests is sent and the fields keep what they held.
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            return;
        }
        // The signed-in user's id; both the follows and the fans requests are made for it.
        String myId = UserManager.getInstance().getUserId();
        APIManager.getInstance().getKOLs(KOL_COUNT, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess(List result) {
                // A fresh list each time, so a later answer replaces the earlier recommended users
                // instead of adding to them.
                kols = new ArrayList<>();
                // Each item is converted to UserData, so the grid and the expandable list get the
                // same type.
                for (Object kol : result) {
                    kols.add(toUserData((KOLData) kol));
                }
                updateViews();
            }

            @Override
            public void onFail(APIException e) {
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
        // My follows and fans go through their stores, whose events redraw this page.
        APIManager.getInstance().getMyFollowUser(myId, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess(LikeList result) {
                // The store then raises set_my_follows_list, which onFollowsChanged turns into a
                // redraw. The result is not stored here directly.
                ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "set_my_follows_list", result);
            }

            @Override
            public void onFail(APIException e) {
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
        // Same route as the follows, through the fans store and its set_my_fans_list event. The 0
        // and -1 are passed through as they stand.
        APIManager.getInstance().getMyFansUser(myId, 0, -1, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess(LikeList result) {
                ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, "set_my_fans_list", result);
            }

            @Override
            public void onFail(APIException e) {
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
    }

    /**
     * Copies only id, username, profile image and is_kol; every other UserData field keeps its
     * default.
     */
    private UserData toUserData(KOLData kol) {
        UserData user = new UserData();
        user.id = kol.id;
        user.username = kol.username;
        user.profile_img = kol.profile_img;
        user.is_kol = kol.is_kol;
        return user;
    }

    private void updateViews() {
        // Store events can fire after onCreate but before onCreateView has made the views. In that
        // case nothing is drawn, and the data waits in the fields for the next call.
        if (listView == null) {
            return;
        }
        // Example: follows with two users and fans still null gives false, so the expandable list
        // shows. Follows empty and fans null gives true, so only the grid shows.
        boolean noFriends = (follows == null || follows.likes.isEmpty()) && (fans == null || fans.likes.isEmpty());
        kolAdapter.setUsers(kols);
        kolAdapter.notifyDataSetChanged();
        kolGridView.setVisibility(noFriends ? View.VISIBLE : View.GONE);
        listView.setVisibility(noFriends ? View.GONE : View.VISIBLE);

        // The list adapter gets all three lists even while hidden, so it is already filled when
        // the first follow or fan arrives.
        listAdapter.updateAdapter(kols, follows, fans);
        // Every group is expanded again after each update, so a redraw never leaves a group
        // collapsed.
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * On any of its three events this reads the store's whole list again, rather than applying the
     * single change.
     */
    private EventListener onFollowsChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            follows = FluxGlobal.getInstance().myFollowsStore.getList();
            updateViews();
        }
    };

    private EventListener onFansChanged = new EventListener() {
        @Override
        public void onEvent(Event e) {
            fans = FluxGlobal.getInstance().myFansStore.getList();
            updateViews();
        }
    };

    /**
     * Follows are watched for being set, added to and removed from. Fans are watched only for the
     * list being set.
     */
    private void addFluxEvents() {
        FluxGlobal.getInstance().myFollowsStore.addEventListener("set_my_follows_list", onFollowsChanged);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onFollowsChanged);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onFollowsChanged);
        FluxGlobal.getInstance().myFansStore.addEventListener("set_my_fans_list", onFansChanged);
    }

    /**
     * Must mirror addFluxEvents event for event, so no listener stays registered after the
     * fragment is destroyed.
     */
    private void removeFluxEvents() {
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("set_my_follows_list", onFollowsChanged);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onFollowsChanged);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onFollowsChanged);
        FluxGlobal.getInstance().myFansStore.removeEventListener("set_my_fans_list", onFansChanged);
    }
}
