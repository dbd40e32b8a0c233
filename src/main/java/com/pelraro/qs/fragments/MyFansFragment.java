/*
 * Shows the followers of one user in an XListView, loading them in pages of PAGE_COUNT and
 * appending each page to likeList. When the shown user is the signed-in user, each fetched list
 * goes to the shared myFansStore, and the screen is redrawn from that store by its listeners; for
 * any other user the list is drawn directly. Listeners are registered in onActivityCreated and
 * removed in onDetach, and screen tracking runs between onResume and onPause.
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

public class MyFansFragment extends BaseFragment implements XListView.IXListViewListener {
    private static final String TAG = "MyFansFragment";

    /**
     * True only when the userID argument equals the signed-in user's id; a missing or null
     * argument leaves it false. It picks the title, the store listened to, and whether results go
     * through myFansStore.
     */
    private boolean isMyFans;
    private String userId;
    private String userName;
    private LoadingDialog loadingDialog;
    /**
     * Holds every page fetched since the last refreshData, appended in order, and is null until
     * the first success. Its likes size is the offset for the next page.
     */
    private LikeList likeList;
    private static final int PAGE_COUNT = 100;
    private XListView listView;
    private UserListAdapter listAdapter;
    /**
     * Kept on the fragment instance, so when the view is built again the first request is not
     * repeated and the list is redrawn from data already held.
     */
    private boolean isLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userID");
            userName= getArguments().getString("userName");

            if (userId != null) {
                isMyFans = userId.equals(UserManager.getInstance().getUserId());
            }
        }
    }

    /**
     * onCreate reads the arguments back under these same keys, so a fragment the system recreates
     * keeps its user.
     */
    public static MyFansFragment newInstance(String user_id, String user_name) {
        MyFansFragment fragment = new MyFansFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userID", user_id);
        bundle.putString("userName", user_name);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners must be in place before the first request, because for the signed-in user the
        // result reaches the list only through the store event.
        addFluxEvents();

        if(isLoad == false) {
            getFans(0, PAGE_COUNT);
            isLoad = true;
        } else {
            // For the signed-in user the store holds the current list, including fans added or
            // removed since the fetch; otherwise the pages cached in likeList are shown again.
            updateFans(isMyFans ? FluxGlobal.getInstance().myFansStore.getList() : likeList);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeFluxEvents();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.my_follows_fans_layout, container, false);
        listView = (XListView)rootLayout.findViewById(R.id.my_follows_fans_list_view);
        // Both pull gestures start off; updateFans turns load-more on only while the server
        // reports more fans than are held.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listAdapter = new UserListAdapter(mContext);
        listAdapter.setType(UserListAdapter.UserListType.MyFans);
        listView.setAdapter(listAdapter);
        if(isMyFans) {
            getActivity().setTitle(R.string.friends_my_fans);
        } else {
            getActivity().setTitle(String.format(mContext.getResources().getString(R.string.my_fans_title), userName));
        }
        return rootLayout;
    }

    /**
     * Inflates a new empty view and adds it to the list's parent on each call, replacing the one
     * added before; the list shows the latest as its empty view.
     */
    private void setListEmptyView() {
        LinearLayout emptyView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ImageView im = (ImageView) emptyView.findViewById(R.id.list_empty_image);
        TextView tv = (TextView) emptyView.findViewById(R.id.list_empty_text);

        im.setImageResource(R.mipmap.follow_fans_no_record);
        tv.setText(R.string.message_no_fans);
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

    /**
     * from is the offset into the full list, count the page size. With no network it only shows a
     * toast, ends any load-more and makes no request.
     */
    private void getFans(int from, int count) {
        if(NetworkUtils.isConnected(mContext) == false) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            listView.stopLoadMore();
        }
        else {
            showLoading();
            APIResponseTask task = new APIResponseTask<LikeList>(new APICallback<LikeList>() {
                @Override
                public void onSuccess(LikeList result) {
                    // The first page becomes the list and later pages are appended, so the offset
                    // stays equal to likes.size(). After two pages of 100, the next onLoadMore
                    // asks from 200.
                    if (likeList == null) {
                        likeList = result;
                    } else {
                        likeList.likes.addAll(result.likes);
                    }
                    if(isMyFans) {
                        // Nothing is drawn here; the onSetMyFansList listener, registered for this
                        // same action name, redraws from the store's list.
                        ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, "set_my_fans_list", likeList);
                    }
                    else {
                        updateFans(likeList);
                    }
                    hideLoading();
                    listView.stopLoadMore();
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    listView.stopLoadMore();
                    CommonUtils.showToast(mContext, e.getMessage());
                    // On failure the rows already shown stay; the empty view appears only while
                    // the adapter has no items.
                    setListEmptyView();
                }
            });
            APIManager.getInstance().getMyFansUser(userId, from, count, task);
        }
    }

    /**
     * The parameter hides the field; callers pass either the store's list or likeList.
     */
    private void updateFans(LikeList likeList) {
        if (likeList != null && likeList.likes != null) {
            listAdapter.setDataList(likeList);
            listAdapter.notifyDataSetChanged();
            // With a total of 250 and 100 held, load-more turns on; after the third page 250 are
            // held and it turns off.
            if (likeList.total > likeList.likes.size()) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        }
        // Runs even when the list or its likes is null, so a missing result still ends with the
        // no-fans view set.
        setListEmptyView();
    }

    private void refreshData() {
        // Clearing the cache makes the next success replace the list instead of appending to it,
        // then the first page is fetched again.
        likeList = null;
        getFans(0, PAGE_COUNT);
    }

    @Override
    public void onRefresh() {}

    @Override
    public void onLoadMore() {
        // The offset is the number of fans already held, or 0 if nothing has loaded yet.
        getFans(likeList == null ? 0 : likeList.likes.size(), PAGE_COUNT);
    }

    @Override
    public void refreshToTop() {
        listView.setSelection(0);
    }

    /* Flux Events */
    private void addFluxEvents() {
        // For the signed-in user it follows changes to that user's own fan store; for any other
        // user it listens to the signed-in user's follows store, so following or unfollowing
        // refetches this list from the start.
        if (isMyFans) {
            FluxGlobal.getInstance().myFansStore.addEventListener("set_my_fans_list", onSetMyFansList);
            FluxGlobal.getInstance().myFansStore.addEventListener("add_user_to_my_fans", onAddFan);
            FluxGlobal.getInstance().myFansStore.addEventListener("remove_user_from_my_fans", onRemoveFan);
        } else {
            FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onAddFollow);
            FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onRemoveFollow);
        }
    }

    /**
     * Must mirror addFluxEvents with the same listener objects; isMyFans is set only in onCreate,
     * so the same branch is taken.
     */
    private void removeFluxEvents() {
        if (isMyFans) {
            FluxGlobal.getInstance().myFansStore.removeEventListener("set_my_fans_list", onSetMyFansList);
            FluxGlobal.getInstance().myFansStore.removeEventListener("add_user_to_my_fans", onAddFan);
            FluxGlobal.getInstance().myFansStore.removeEventListener("remove_user_from_my_fans", onRemoveFan);
        } else {
            FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onAddFollow);
            FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onRemoveFollow);
        }
    }

    private EventListener onAddFan = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAddFan");
            updateFans(FluxGlobal.getInstance().myFansStore.getList());
        }
    };

    private EventListener onRemoveFan = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onRemoveFan");
            updateFans(FluxGlobal.getInstance().myFansStore.getList());
        }
    };

    private EventListener onAddFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAddFollow" + userId);
            refreshData();
        }
    };

    private EventListener onRemoveFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onRemoveFollow" + userId);
            refreshData();
        }
    };

    private EventListener onSetMyFansList = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onSetMyFansList");
            updateFans(FluxGlobal.getInstance().myFansStore.getList());
        }
    };

    /**
     * One dialog is created on first use and reused for every request.
     */
    private void showLoading() {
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
    public void onPause() {
        super.onPause();
        // Pairs with the trackScreen call in onResume.
        TrackingManager.getInstance().endTrackScreen(Screen.MyFan);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.MyFan);
    }
}
