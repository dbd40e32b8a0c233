/*
 * Shows the users that one user follows in an XListView, fetched as one whole list with no paging.
 * For the signed-in user the result goes to the shared myFollowsStore and is drawn by a store
 * listener, and the list is fetched again after a follow is added or removed. For any other user
 * the result is drawn directly and no listeners are registered. The adapter outlives the view, so
 * a rebuilt view shows the list already held without a new request.
 */
package com.pelraro.qs.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.UserListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

public class MyFollowsFragment extends BaseFragment {
    private static final String TAG = "MyFollowsFragment";

    /**
     * True only when the userID argument equals the signed-in user's id; a null argument leaves it
     * false.
     */
    private boolean isMyFollows;
    private String userId;
    private String userName;
    private XListView listView;
    private UserListAdapter listAdapter;
    /**
     * Set after the first request, so a later onActivityCreated on the same instance does not
     * fetch again.
     */
    private boolean isLoad = false;
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userID");
            userName= getArguments().getString("userName");
            if (userId != null) {
                isMyFollows = userId.equals(UserManager.getInstance().getUserId());
            }
        }
    }

    public static MyFollowsFragment newInstance(String user_id, String user_name) {
        MyFollowsFragment fragment = new MyFollowsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userID", user_id);
        bundle.putString("userName", user_name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered only for the signed-in user; onDetach removes them under the same condition.
        if (isMyFollows) {
            addFluxEvents();
        }

        if(isLoad == false) {
            getFollows();
            isLoad = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isMyFollows) {
            removeFluxEvents();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.my_follows_fans_layout, container, false);
        listView = (XListView)rootLayout.findViewById(R.id.my_follows_fans_list_view);
        // Neither gesture is used, and this class sets no XListView listener.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // Reused when the view is rebuilt, so earlier rows appear again; this is why
        // onActivityCreated has no redraw branch.
        if (listAdapter == null) {
            listAdapter = new UserListAdapter(mContext);
            listAdapter.setType(UserListAdapter.UserListType.MyFollow);
        }
        listView.setAdapter(listAdapter);
        if(isMyFollows) {
            getActivity().setTitle(R.string.friends_my_follow);
        } else {
            getActivity().setTitle(String.format(mContext.getResources().getString(R.string.my_follow_title), userName));
        }
        return rootLayout;
    }

    /**
     * Without network it only shows a toast and leaves the list as it is. Each call fetches the
     * full list for userId, so a success replaces every row.
     */
    private void getFollows() {
        if(NetworkUtils.isConnected(mContext) == false) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        }
        else {
            showLoading();
            APIResponseTask task = new APIResponseTask<LikeList>(new APICallback<LikeList>() {
                @Override
                public void onSuccess(LikeList result) {
                    hideLoading();
                    if(isMyFollows) {
                        // Each result replaces the store's list; onSetMyFollowsList, registered
                        // for this same action name, draws it.
                        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "set_my_follows_list", result);
                    }
                    else {
                        updateFollows(result);
                    }
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getMessage());
                    // The rows already shown stay; the empty view shows only while the adapter has
                    // no items.
                    setListEmptyView();
                }
            });
            APIManager.getInstance().getMyFollowUser(userId, task);
        }
    }

    /**
     * Each call replaces the previous empty view in the list's parent with a newly inflated one,
     * set as the list's empty view.
     */
    private void setListEmptyView() {
        LinearLayout emptyView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ImageView im = (ImageView) emptyView.findViewById(R.id.list_empty_image);
        TextView tv = (TextView) emptyView.findViewById(R.id.list_empty_text);

        im.setImageResource(R.mipmap.follow_fans_no_record);
        tv.setText(R.string.message_no_follows);
        int paddingV = CommonUtils.dip2px(mContext, 15);
        emptyView.setPadding(0, paddingV, 0, paddingV);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        im.setLayoutParams(lp);
        im.setVisibility(View.VISIBLE);
        View oldEmptyView = listView.getEmptyView();
        if (oldEmptyView != null) {
            ((ViewGroup)listView.getParent()).removeView(oldEmptyView);
        }
        ((ViewGroup)listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    private void updateFollows(LikeList likeList) {
        // An empty result replaces the list too, so an emptied list shows no stale row; the empty
        // view shows only while the adapter has no items.
        if(likeList != null && likeList.likes != null) {
            listAdapter.setDataList(likeList);
            listAdapter.notifyDataSetChanged();
        }
        setListEmptyView();
    }

    /* Flux Events */
    private void addFluxEvents() {
        // Any follow the signed-in user adds or removes triggers a full refetch rather than a
        // local edit of the list.
        FluxGlobal.getInstance().myFollowsStore.addEventListener("set_my_follows_list", onSetMyFollowsList);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onAddFollow);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onRemoveFollow);
    }

    /**
     * Must use the same listener objects as addFluxEvents so each registration is removed.
     */
    private void removeFluxEvents() {
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("set_my_follows_list", onSetMyFollowsList);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onAddFollow);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onRemoveFollow);
    }

    private EventListener onSetMyFollowsList = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onSetMyFollowsList");
            updateFollows(FluxGlobal.getInstance().myFollowsStore.getList());
        }
    };

    private EventListener onAddFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAddFollow");
            getFollows();
        }
    };

    private EventListener onRemoveFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onRemoveFollow");
            getFollows();
        }
    };

    private void showLoading() {
        // One dialog is created on first use and reused for every request.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // The check makes a hide with no dialog, or one already dismissed, do nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void refreshToTop() {
        listView.setSelection(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.MyFollow);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the trackScreen call in onResume.
        TrackingManager.getInstance().endTrackScreen(Screen.MyFollow);
    }
}
