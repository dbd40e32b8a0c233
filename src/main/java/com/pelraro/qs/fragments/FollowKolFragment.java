/*
 * Shows a list of KOL users loaded from the API, lets the user follow or unfollow each one, and
 * then leaves for HomeActivity. onCreateView builds the title bar, the home button and the list
 * with its adapter. onActivityCreated then shows the loading dialog and fetches the users. A
 * successful fetch fills dataList, which the adapter reads directly for its rows. Each row's
 * button calls followAction, which flips the row's isLike flag and its button only after the
 * server accepts the change. The home button reads those same flags before it leaves.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.HomeActivity;
import com.pelraro.qs.activity.adapter.BaseListViewAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.KOLData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;

import java.util.List;

/**
 * use for follow KOLs
 */
public class FollowKolFragment extends BaseFragment {

    public static final String TAG = "FollowKolFragment";

    /**
     * Created on first use by showLoading and then reused; hideLoading does nothing while this is
     * still null.
     */
    private LoadingDialog loadingDialog;
    /**
     * Stays null until the first successful fetch. The adapter treats null as an empty list, and
     * the home button treats null as permission to proceed. followAction changes each row's isLike
     * in place, so this list holds the follow state for the screen.
     */
    List<KOLData> dataList;
    /**
     * Set in onCreateView; the fetch callback calls notifyDataSetChanged on it, so it must exist
     * before getKOLs runs.
     */
    private Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so the adapter is already built when the
        // fetch result arrives.
        super.onActivityCreated(savedInstanceState);

        // The dialog is shown before the request, and every branch of getKOLs hides it again.
        showLoading();
        getKOLs();
    }

    public static FollowKolFragment newInstance() {
        FollowKolFragment fragment = new FollowKolFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.follow_kol_layout, container, false);


        View titleView = rootLayout.findViewById(R.id.follow_kol_title);
        ImageButton btn_back = (ImageButton)titleView.findViewById(R.id.title_btn_back);
        Button btn_right = (Button)titleView.findViewById(R.id.title_btn_right);
        TextView title = (TextView)titleView.findViewById(R.id.title_text_title);

        btn_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_right.setText(R.string.action_skip);
        title.setText(R.string.follow_kols);

        Button goto_home = (Button)rootLayout.findViewById(R.id.follow_kol_home_btn);
        goto_home.setOnClickListener(this);

        XListView listView = (XListView)rootLayout.findViewById(R.id.follow_kol_list_view);
        // Both pull actions are off, so the list is filled once by the fetch in onActivityCreated.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        adapter = new Adapter(mContext);
        listView.setAdapter(adapter);

        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endTrackScreen in onPause, so each visible period of the screen is tracked
        // as one span.
        TrackingManager.getInstance().trackScreen(Screen.FollowKol);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.FollowKol);
    }

    /*
    refresh data
     */
    private void getKOLs() {
        // The offline branch must hide the dialog too, because onActivityCreated has already shown
        // it.
        if(!NetworkUtils.isConnected(mContext)) {
            hideLoading();
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        } else {
            APIManager.getInstance().getKOLs(20, new APIResponseTask(new APICallback<List>() {

                @Override
                public void onSuccess(List result) {
                    hideLoading();
                    // The untyped result is cast to KOLData and replaces dataList; notifying the
                    // adapter makes getCount read the new size.
                    dataList = (List<KOLData>)result;
                    adapter.notifyDataSetChanged();
                    Log.d(TAG, "getKOLs onSuccess" + dataList.toString());
                }

                @Override
                public void onFail(APIException e) {
                    // A failure leaves dataList as it was (null on the first load), so the list
                    // stays empty but the home button still lets the user leave.
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                    Log.d(TAG, "getKOLs onFail");
                }

            }));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_back:
                fragmentManager.popBackStack();

                TrackingManager.getInstance().trackAction(Screen.FriendInvitation, Action.Click, Label.ButtonBack);
                break;
            case R.id.follow_kol_home_btn:
                // Example: with rows A(isLike=false) and B(isLike=true) the loop stops at B and
                // the user goes home; if every flag is false a toast asks them to follow someone
                // and they stay here.
                boolean hasFollowKol = false;
                if(dataList != null) {
                    for(KOLData data: dataList) {
                        if(data.isLike) {
                            hasFollowKol = true;
                            break;
                        }
                    }
                } else {
                    // With no data loaded there is nothing to follow, so the user is not blocked.
                    hasFollowKol = true;
                }

                if(hasFollowKol) {
                    gotoHomeActivity();
                } else {
                    CommonUtils.showToast(mContext, R.string.message_please_follow_one_user, Toast.LENGTH_LONG);
                }

                TrackingManager.getInstance().trackAction(Screen.FriendInvitation, Action.Click, Label.ButtonHomePage);
                break;
            case R.id.title_btn_right:
                // Skip goes home with no check on follow state.
                gotoHomeActivity();

                TrackingManager.getInstance().trackAction(Screen.FriendInvitation, Action.Click, Label.ButtonSkip);
                break;
        }
    }

    /**
     * Chooses unlike or like from the row's isLike in dataList, not from the button's text. The
     * flag and the button change only in the success callbacks, so a failed request leaves both as
     * they were.
     */
    private void followAction(final Button follow_btn, String objectID, final int position) {
        if(!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            showLoading();

            if(dataList.get(position).isLike) {
                TrackingManager.getInstance().trackAction(Screen.FriendInvitation, Action.Click, Label.ButtonUnfollow);

                APIManager.getInstance().unlike(LikeType.Member, objectID,
                        new APIResponseTask(new APICallback<Void>() {

                            @Override
                            public void onSuccess() {
                                hideLoading();
                                // The view and the flag are both updated: the view shows the
                                // change at once, and the flag keeps it when getView rebinds this
                                // row later.
                                updateFollowButton(follow_btn, false);
                                dataList.get(position).isLike = false;
                            }

                            @Override
                            public void onFail(APIException e) {
                                hideLoading();
                                CommonUtils.showToast(mContext, e.getLocalizedMessage());
                            }

                        }));
            } else {
                TrackingManager.getInstance().trackAction(Screen.FriendInvitation, Action.Click, Label.ButtonFollow);

                APIManager.getInstance().like(LikeType.Member, objectID,
                        new APIResponseTask(new APICallback<Void>() {

                            @Override
                            public void onSuccess(LikeData result) {
                                hideLoading();
                                updateFollowButton(follow_btn, true);
                                dataList.get(position).isLike = true;
                            }

                            @Override
                            public void onFail(APIException e) {
                                hideLoading();
                                CommonUtils.showToast(mContext, e.getLocalizedMessage());
                            }

                        }));
            }
        }
    }

    /**
     * Maps the follow state to the button's text, text color and background. getView and the
     * like/unlike callbacks both use it, so a row looks the same whichever path drew it.
     */
    private void updateFollowButton(Button follow_btn, boolean isLike) {
        //update button status
        follow_btn.setText(mContext.getResources().getString(isLike? R.string.action_followed: R.string.action_follow));
        follow_btn.setTextColor(isLike?mContext.getResources().getColor(R.color.hint_text_color_dark):mContext.getResources().getColor(R.color.title_background));
        follow_btn.setBackgroundDrawable(isLike?mContext.getResources().getDrawable(R.drawable.btn_follow_add_shape):mContext.getResources().getDrawable(R.drawable.btn_friend_add_shape));
    }

    private void gotoHomeActivity() {
        ((Activity)mContext).finish();
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
    }

    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }

        loadingDialog.show();
    }

    private void hideLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * An inner class, so it reads the fragment's dataList directly; replacing that field and
     * notifying the adapter is all that refreshes the rows.
     */
    class Adapter extends BaseListViewAdapter {

        public Adapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return dataList==null?0:dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows fetch their KOLData from dataList by position instead of through this method.
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row view is inflated only when none is recycled. Its child views are cached in
            // a ViewHolder stored as the tag, so reused views skip the findViewById lookups.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.invite_friend_item, null);
                holder = new ViewHolder();
                holder.imageView = (CircleImageView)convertView.findViewById(R.id.invite_friend_item_head_image);
                holder.name_text = (TextView)convertView.findViewById(R.id.invite_friend_item_name);
                holder.add_btn = (Button)convertView.findViewById(R.id.invite_friend_item_add);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            //初始化item数据
            final KOLData data = dataList.get(position);
            // A null or empty profile_img shows the default head. The image is set in both
            // branches so a recycled view never keeps the previous row's picture.
            if (data.profile_img!=null && data.profile_img.isEmpty() == false) {
                ImageLoaderUtils.displayImage(data.profile_img, holder.imageView, R.mipmap.user_head_default);
            } else {
                holder.imageView.setImageResource(R.mipmap.user_head_default);
            }

            holder.name_text.setText(data.username);

            // The button state is set on every bind because a recycled view may still show another
            // row's state.
            updateFollowButton(holder.add_btn, data.isLike);
            // A new listener is attached on each bind, capturing this row's data and position and
            // replacing the listener a recycled view had for its earlier row.
            holder.add_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    followAction((Button)v, data.id, position);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one row's three child views so getView can rebind a recycled row without looking them
     * up again.
     */
    static class ViewHolder {
        CircleImageView imageView;
        TextView name_text;
        Button add_btn;
    }
}
