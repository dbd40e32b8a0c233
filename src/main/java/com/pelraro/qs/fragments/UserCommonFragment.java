/*
 * Shows the signed-in user's follows or fans as a list, picked by the "categoryTag" argument: 0
 * lists follows with a count, 1 lists fans with a count, and 2 lists follows under a header with
 * fans in a second list. On first creation onActivityCreated shows a loading dialog and asks
 * APIManager for a list. The callback does not fill the adapter; it hands the result to a global
 * Flux store through ActionCreators. Listeners registered in onCreateView react to store events by
 * copying the store's list into likeList or subList and refreshing the adapters, and onDestroyView
 * removes them. In category 2 the follows update then starts the fans request, so the dialog stays
 * up until the fans response.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.UserCommonActivity;
import com.pelraro.qs.activity.adapter.BaseListViewAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

public class UserCommonFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "UserCommonFragment";

    /**
     * Set once the first request has started. It lives on the fragment rather than the view, so a
     * recreated view reuses likeList instead of fetching again.
     */
    private boolean isLoad = false;
    /**
     * Screen mode read from the arguments; it stays 0, the follows screen, when no arguments are
     * given.
     */
    private int categoryTag = 0;
    private TextView myFollows_text;
    private TextView myFans_text;
    private TextView num_text;

    private ListView listView;
    private Adapter adapter;
    /**
     * Rows of the main list: follows in categories 0 and 2, fans in category 1. It is null until
     * the first store event arrives.
     */
    private LikeList likeList;

    private ListView subListView;
    private Adapter subAdapter;
    /**
     * Fans shown in the secondary list; only filled in category 2.
     */
    private LikeList subList;

    /**
     * Created on the first showLoading call and reused after that.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryTag = getArguments().getInt("categoryTag");
        }
    }

    /**
     * Puts the mode under "categoryTag" in the arguments, which onCreate reads back, so the mode
     * survives when the system recreates the fragment.
     */
    public static UserCommonFragment newInstance(int category) {
        UserCommonFragment fragment = new UserCommonFragment();
        Bundle args = new Bundle();
        args.putInt("categoryTag", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the combined screen (category 2) is reported as Screen.Friend.
        if(categoryTag == 2) {
            TrackingManager.getInstance().trackScreen(Screen.Friend);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // Category 1 fetches fans; categories 0 and 2 fetch follows, and category 2 then fetches
        // fans from updateFollowsList.
        if (!isLoad) {
            showLoading();
            if (categoryTag == 1) {
                getFans();
            } else {
                getFollows();
            }
            isLoad = true;
        } else {
            // The view was rebuilt: onCreateView already bound the adapter to the kept likeList,
            // so only the count text needs restoring. Category 2 hides that text, so it is
            // skipped.
            if (categoryTag != 2 && likeList != null) {
                updateCount(likeList.likes.size());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.common_listview_layout, container, false);
        num_text = (TextView) rootLayout.findViewById(R.id.common_list_view_num_text);
        myFans_text = (TextView) rootLayout.findViewById(R.id.common_list_my_fans);
        listView = (ListView) rootLayout.findViewById(R.id.common_list_view);
        // On first creation likeList is null, so the list starts with zero rows; on a rebuilt view
        // it shows the rows kept from before.
        adapter = new Adapter(mContext);
        adapter.setData(likeList);

        subListView = (ListView) rootLayout.findViewById(R.id.common_list_sub_view);
        myFans_text.setVisibility(View.GONE);

        // Categories 0 and 1 drop the secondary list and set the activity title. Category 2 hides
        // the count text and builds the header instead.
        if (categoryTag != 2) {
            subListView.setVisibility(View.GONE);
            if(categoryTag == 0) {
                getActivity().setTitle(R.string.friends_my_follow);
            } else if (categoryTag ==1) {
                getActivity().setTitle(R.string.friends_my_fans);
            }
        } else {
            subAdapter = new Adapter(mContext);
            subAdapter.setData(subList);
           subListView.setAdapter(subAdapter);
           subListView.setOnItemClickListener(this);

            num_text.setVisibility(View.GONE);

            View layout_friend = inflater.inflate(R.layout.friend_header_layout, null);
            View follow_click  = layout_friend.findViewById(R.id.friend_header_follow);
            View friend_click   = layout_friend.findViewById(R.id.friend_header_friend);
            myFollows_text = (TextView) layout_friend.findViewById(R.id.friend_header_my_follows);
            myFollows_text.setVisibility(View.GONE);

            // Both header buttons are hidden but still wired to onClick, which maps them to invite
            // screens.
            follow_click.setVisibility(View.GONE);
            friend_click.setVisibility(View.GONE);
            follow_click.setOnClickListener(this);
            friend_click.setOnClickListener(this);

            // The header is added before the real adapter is set further down. The header then
            // takes position 0 of listView, which onItemClick offsets.
            listView.setAdapter(null);
            listView.addHeaderView(layout_friend);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Registering here, before onActivityCreated starts a request, lets the store events
        // caused by the response reach this fragment.
        addFluxEvents();
        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Unregisters so the global stores stop calling into a fragment whose views are gone.
        removeFluxEvents();
        if(listView != null) {
            listView.setAdapter(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LikeData data = null;
        Log.d(TAG, "onItemClick=" + position);
        // The secondary list has no header, so its positions map directly. For example, in
        // category 2 a tap on position 3 of the main list is likes index 2.
        if(parent == listView) {
            if ((categoryTag == 2) && (position > 0)) {
                if(isValidLikeListPosition(position - 1)) {
                    data = likeList.likes.get(position -1);
                }
            } else {
                if(isValidLikeListPosition(position)) {
                    data = likeList.likes.get(position);
                }
            }
        } else if(parent == subListView) {
            if(isValidSubListPosition(position)) {
                data = subList.likes.get(position);
            }
        }

        // The click label joins Label.ButtonUser and the user id with an underscore.
        if(data != null) {
            gotoUserProfile(data.user);
            TrackingManager.getInstance().trackAction(Screen.Friend, Action.Click, String.format("%s_%s",Label.ButtonUser, data.user.id));
        } else if(!(parent == listView && position == 0)) {
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, Toast.LENGTH_LONG);
        }
    }

    /**
     * Expects likeList to be non-null. Callers pass ListView positions, which are never negative,
     * so only the upper bound is checked.
     */
    private boolean isValidLikeListPosition(int position) {
        return likeList.likes.size() > 0 && position < likeList.likes.size();
    }

    private boolean isValidSubListPosition(int position) {
        return subList.likes.size() > 0 && position < subList.likes.size();
    }

    /**
     * Without a network the dialog is hidden and a toast shown. On success the dialog stays up:
     * updateFollowsList hides it, or getFans does in category 2.
     */
    private void getFollows() {
        if (!NetworkUtils.isConnected(mContext)) {
            hideLoading();
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        } else {
            APIResponseTask apiResponseTask = new APIResponseTask(new APICallback<LikeList>() {
                @Override
                public void onSuccess(LikeList result) {
                    // myFollows_text is only inflated in category 2, hence the guard.
                    if (categoryTag == 2) {
                        myFollows_text.setVisibility(View.VISIBLE);
                    }
                    // The store raises "set_my_follows_list", which reaches updateFollowsList
                    // through onSetMyFollowsList.
                    ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "set_my_follows_list", result);
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getMessage());
                }
            });
            APIManager.getInstance().getMyFollowUser(UserManager.getInstance().getUserId(), apiResponseTask);
        }
    }

    /**
     * Same flow as getFollows, but success hides the dialog itself after handing the result to
     * myFansStore.
     */
    private void getFans() {
        if (!NetworkUtils.isConnected(mContext)) {
            hideLoading();
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        } else {
            APIResponseTask apiResponseTask = new APIResponseTask(new APICallback<LikeList>() {
                @Override
                public void onSuccess(LikeList result) {
                    ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, "set_my_fans_list", result);
                    hideLoading();
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getMessage());
                }
            });
            APIManager.getInstance().getMyFansUser(UserManager.getInstance().getUserId(), 0, -1, apiResponseTask);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_back:
                if (mListener != null) {
                    mListener.onButtonClick(v.getId(), 0);
                }
                break;

            case R.id.friend_header_follow:
                gotoInviteFriends(4);
                break;

            case R.id.friend_header_friend:
                gotoInviteFriends(5);
                break;

            default:
                break;
        }
    }

    /**
     * Starts UserCommonActivity in the given mode. The cast for the transition requires mContext
     * to be an Activity.
     */
    private void gotoInviteFriends(int category) {
        Intent intent = new Intent(mContext, UserCommonActivity.class);
        intent.putExtra("categoryTag", category);
        startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        CircleImageView imageView;
        TextView name_text;
    }

    /**
     * Category 2 leaves the text unchanged. For example, in category 0 a count of 3 is formatted
     * into message_number_of_follows, while 0 shows message_no_follows.
     */
    private void updateCount(int count) {
        if (count <= 0) {
            if (categoryTag == 0) {
                num_text.setText(mContext.getResources().getString(R.string.message_no_follows));
            } else if(categoryTag ==1) {
                num_text.setText(mContext.getResources().getString(R.string.message_no_fans));
            }
        } else {
            if (categoryTag == 0) {
                num_text.setText(String.format(mContext.getResources().getString(R.string.message_number_of_follows), count));
            } else if(categoryTag ==1) {
                num_text.setText(String.format(mContext.getResources().getString(R.string.message_number_of_fans), count));
            }
        }
    }

    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if showLoading never ran.
     */
    private void hideLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Every category subscribes to all six events; the update methods ignore the list that does
     * not belong to the current mode.
     */
    private void addFluxEvents() {
        FluxGlobal.getInstance().myFansStore.addEventListener("set_my_fans_list", onSetMyFansList);
        FluxGlobal.getInstance().myFansStore.addEventListener("add_user_to_my_fans", onAddFan);
        FluxGlobal.getInstance().myFansStore.addEventListener("remove_user_from_my_fans", onRemoveFan);

        FluxGlobal.getInstance().myFollowsStore.addEventListener("set_my_follows_list", onSetMyFollowsList);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onAddFollow);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onRemoveFollow);
    }

    private void removeFluxEvents() {
        FluxGlobal.getInstance().myFansStore.removeEventListener("set_my_fans_list", onSetMyFansList);
        FluxGlobal.getInstance().myFansStore.removeEventListener("add_user_to_my_fans", onAddFan);
        FluxGlobal.getInstance().myFansStore.removeEventListener("remove_user_from_my_fans", onRemoveFan);

        FluxGlobal.getInstance().myFollowsStore.removeEventListener("set_my_follows_list", onSetMyFollowsList);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onAddFollow);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onRemoveFollow);
    }

    /**
     * Opens the profile screen (mode 3) with the user's name, id and follow flag; a null user
     * opens nothing.
     */
    private void gotoUserProfile(UserData data) {
        if (data != null) {
            Intent intent = new Intent(mContext, UserCommonActivity.class);
            intent.putExtra("categoryTag", 3);
            intent.putExtra("userName", data.username);
            intent.putExtra("userID", data.id);
            intent.putExtra("isLike", data.is_follow);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }
    }

    /**
     * Rebuilds the main list from the store's full follows list, so add, remove and set events are
     * all handled alike. A null store list leaves the adapter with zero rows.
     */
    private void updateFollowsList() {
        // The fans screen (category 1) keeps its own list.
        if (categoryTag == 1) {
            return;
        }
        likeList = FluxGlobal.getInstance().myFollowsStore.getList();
        adapter.setData(likeList);
        adapter.notifyDataSetChanged();

        // Category 2 keeps the dialog open and chains the fans request; the other categories
        // refresh the count and close the dialog.
        if (categoryTag == 2) {
            getFans();
        } else {
            if (likeList != null) {
                updateCount(likeList.likes.size());
            }
            hideLoading();
        }
    }

    private void updateFansList() {
        // The follows screen (category 0) keeps its own list.
        if (categoryTag == 0) {
            return;
        }
        // Category 2 sends fans to the secondary list and leaves the count text alone. An empty
        // fans list also hides its label.
        if (categoryTag == 2) {
            subList = FluxGlobal.getInstance().myFansStore.getList();
            if (subList != null) {
                if (subList.likes.size() <= 0) {
                    myFans_text.setVisibility(View.GONE);
                } else {
                    myFans_text.setVisibility(View.VISIBLE);
                }
                subAdapter.setData(subList);
                subAdapter.notifyDataSetChanged();
            }
        } else {
            // In category 1, fans replace the main list. A null store list leaves the
            // current rows and count as they are.
            likeList = FluxGlobal.getInstance().myFansStore.getList();
            if (likeList != null) {
                updateCount(likeList.likes.size());
                adapter.setData(likeList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The listeners are kept in fields so removeFluxEvents passes the same instances that
     * addFluxEvents registered. Each one only re-reads its store through the matching update
     * method.
     */
    private EventListener onAddFan = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAddFan");
            updateFansList();
        }
    };

    private EventListener onRemoveFan = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onRemoveFan");
            updateFansList();
        }
    };

    private EventListener onSetMyFansList = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onSetMyFansList");
            updateFansList();
        }
    };

    private EventListener onAddFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAddFollow");
            updateFollowsList();
        }
    };

    private EventListener onRemoveFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onRemoveFollow");
            updateFollowsList();
        }
    };

    private EventListener onSetMyFollowsList = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onSetMyFollowsList");
            updateFollowsList();
        }
    };

    /**
     * A null list gives zero rows. getItem returns null, so callers read entries from the LikeList
     * itself, as onItemClick does.
     */
    class Adapter extends BaseListViewAdapter {
        private LikeList dataList;

        public Adapter(Context ctx) {
            super(ctx);
        }

        public void setData(LikeList list) {
            dataList = list;
        }

        public int getCount() {
            return dataList == null ? 0 : dataList.likes.size();
        }

        public Object getItem(int position) {
            return null;
        }

        /**
         * Rows are inflated from follow_listview_item on first use and recycled after that. An
         * entry or user that is null leaves the row's views as they already are.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.follow_listview_item, null);
                holder = new ViewHolder();
                holder.imageView = (CircleImageView) convertView.findViewById(R.id.follow_list_view_head_image);
                holder.name_text = (TextView) convertView.findViewById(R.id.follow_list_view_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // dataList cannot be null here, because getCount reports zero rows while it is null.
            LikeData data = dataList.likes.get(position);
            if (data != null && data.user != null) {
                ImageLoaderUtils.displayImage(data.user.profile_img, holder.imageView, R.mipmap.user_head_default);
                holder.name_text.setText(data.user.username);
            }

            return convertView;
        }
    }
}
