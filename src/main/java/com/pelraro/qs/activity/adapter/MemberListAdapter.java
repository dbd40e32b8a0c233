/*
 * Shows a list of members, each row with an avatar, a name and a follow button, and lets the user
 * follow or unfollow a member or open that member's profile. getView binds each row through a
 * ViewHolder kept on the recycled view. A button tap goes to followAction, which checks the
 * network, shows one shared loading dialog and calls like or unlike on APIManager, depending on
 * the row's current is_follow. On success the callback flips is_follow in dataList, redraws the
 * button and sends a LikeData built by CreateLikeDataFromMember to the my-follows store. On
 * failure it only hides the dialog and shows the error.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.UserCommonActivity;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.MemberData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;

import java.util.List;

public class MemberListAdapter extends BaseListViewAdapter {
    private static final String TAG = "MemberListAdapter";
    /**
     * Stored by reference in setDataList, so the follow callbacks write is_follow back into the
     * caller's own MemberData objects.
     */
    private List<MemberData> dataList;
    /**
     * Created on the first showLoading and then reused for every follow request; it stays null
     * until then, which is why hideLoading checks it.
     */
    private LoadingDialog loadingDialog;

    public MemberListAdapter(Context context) {
        super(context);
    }

    public List<MemberData> getDataList() {
        return dataList;
    }

    public void setDataList(List<MemberData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so the adapter can be attached before any
        // data arrives.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through the adapter; code here reads them from dataList directly.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a newly inflated row looks up its child views; recycled rows take the cached holder
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.invite_friend_item, null);
            holder = new ViewHolder();
            holder.imageView = (CircleImageView) convertView.findViewById(R.id.invite_friend_item_head_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.invite_friend_item_name);
            holder.addBtn = (Button) convertView.findViewById(R.id.invite_friend_item_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MemberData data = dataList.get(position);
        // The avatar is reset first because a recycled row may still show the previous member's
        // image. When profile_img is null no load starts, so the default image stays.
        holder.imageView.setImageResource(R.mipmap.user_head_default);
        if (data != null) {
            if (data.profile_img != null) {
                ImageLoaderUtils.displayImage(data.profile_img, holder.imageView, R.mipmap.user_head_default);
            }
            // The button state is redrawn from is_follow on every bind, so a recycled row never
            // keeps another member's label.
            updateFollowButton(holder.addBtn, data.is_follow);
            // The listener is set again on each bind so the button acts on this row's id and
            // position rather than on the row the view last showed.
            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAction((Button) v, data.id, position);
                }
            });
            holder.nameText.setText(data.username);
        }
        // When data is present the label becomes the ButtonUser label, an underscore and the
        // member id; for id "42" that is the label text followed by "_42".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    TrackingManager.getInstance().trackAction(Screen.SearchFriend, Action.Click,
                            String.format("%s_%s", Label.ButtonUser, data.id));
                    gotoUserProfile(data);
                } else {
                    TrackingManager.getInstance().trackAction(Screen.SearchFriend, Action.Click,
                            Label.ButtonUser);
                }
            }
        });
        return convertView;
    }

    /**
     * isLike true gives the followed text, the dark hint colour and btn_follow_add_shape. false
     * gives the follow text, the title background colour and btn_friend_add_shape.
     */
    private void updateFollowButton(Button follow_btn, boolean isLike) {
        follow_btn.setText(mContext.getResources().getString(
                isLike ? R.string.action_followed : R.string.action_follow));
        follow_btn.setTextColor(
                isLike ? mContext.getResources().getColor(R.color.hint_text_color_dark) : mContext
                        .getResources().getColor(R.color.title_background));
        follow_btn.setBackgroundDrawable(isLike ? mContext.getResources().getDrawable(R.drawable.btn_follow_add_shape) : mContext
                .getResources().getDrawable(R.drawable.btn_friend_add_shape));
    }

    /**
     * Without a connection this only shows the no-network toast and sends no request; otherwise it
     * shows the loading dialog before the call.
     */
    private void followAction(final Button follow_btn, final String objectID,
                              final int position) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            showLoading();
            // The direction comes from the stored is_follow, not from the button text. A followed
            // member gets unlike, and on success is_follow becomes false.
            if(dataList.get(position).is_follow) {
                TrackingManager.getInstance().trackAction(Screen.SearchFriend, Action.Click,
                        Label.ButtonUnfollow);
                APIManager.getInstance().unlike(LikeType.Member, objectID,
                        new APIResponseTask(new APICallback() {
                            @Override
                            public void onSuccess() {
                                hideLoading();
                                updateFollowButton(follow_btn, false);
                                // State changes only after the server confirms, so a failed call
                                // leaves is_follow and the button as they were, and a second tap
                                // sends the same request again.
                                dataList.get(position).is_follow = false;
                                LikeData likeData = CreateLikeDataFromMember(dataList.get(position));
                                if(likeData != null){
                                    // Tells the my-follows store to drop this user, using an entry
                                    // rebuilt from the now-updated member.
                                    ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "remove_user_from_my_follows", likeData);
                                }
                            }

                            @Override
                            public void onFail(APIException e) {
                                hideLoading();
                                CommonUtils.showToast(mContext,
                                        e.getLocalizedMessage());
                            }

                        }));
            }
            else {
                TrackingManager.getInstance().trackAction(Screen.SearchFriend, Action.Click,
                        Label.ButtonFollow);
                APIManager.getInstance().like(LikeType.Member, objectID,
                        new APIResponseTask<LikeData>(new APICallback<LikeData>() {
                            @Override
                            public void onSuccess(LikeData result) {
                                hideLoading();
                                updateFollowButton(follow_btn, true);
                                // Set before CreateLikeDataFromMember runs, so the entry sent to
                                // the store carries is_follow true.
                                dataList.get(position).is_follow = true;
                                LikeData likeData = CreateLikeDataFromMember(dataList.get(position));
                                if(likeData != null){
                                    ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "add_user_to_my_follows", likeData);
                                }
                            }

                            @Override
                            public void onFail(APIException e) {
                                hideLoading();
                                CommonUtils.showToast(mContext,
                                        e.getLocalizedMessage());
                            }

                        }));
            }
        }
    }

    /**
     * Caches one row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    static class ViewHolder {
        CircleImageView imageView;
        TextView nameText;
        Button addBtn;
    }

    // Builds the follow entry passed to the my-follows store.
    private LikeData CreateLikeDataFromMember(MemberData memberData){
        LikeData likeData = null;
        // A null member yields null, and both callers then skip the store call.
        if(memberData != null){
            UserData userData = new UserData();
            userData.is_follow = memberData.is_follow;
            // A missing or empty image path is stored as an empty string, so the built UserData
            // never has a null profile_img.
            if(memberData.profile_img != null && !memberData.profile_img.isEmpty()){
                userData.profile_img = memberData.profile_img;
            }
            else{
                userData.profile_img = "";
            }
            userData.area_code = memberData.area_code;
            userData.username = memberData.username;
            userData.mobile = memberData.mobile;
            userData.gender = memberData.gender;
            userData.id = memberData.id;

            likeData = new LikeData();
            // userId and objectId are both the member's id.
            likeData.userId = memberData.id;
            likeData.objectId = memberData.id;
            likeData.user = userData;
        }
        return likeData;
    }

    /**
     * Opens UserCommonActivity with categoryTag 3 and the member's name, id and follow state. The
     * cast means the adapter must be built with an Activity as its context.
     */
    private void gotoUserProfile(MemberData data) {
        if (data != null) {
            Intent userIntent = new Intent(mContext, UserCommonActivity.class);
            userIntent.putExtra("categoryTag", 3);
            userIntent.putExtra("userName", data.username);
            userIntent.putExtra("userID", data.id);
            userIntent.putExtra("isLike", data.is_follow);
            mContext.startActivity(userIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        } else {
            // Reached only when no member is passed; a toast asks for a user id instead of opening
            // a screen.
            CommonUtils.showToast(mContext, R.string.alert_user_id_required,
                    Toast.LENGTH_LONG);
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        // The same dialog is shown again for each request, so overlapping requests share one
        // dialog, and the first callback to finish dismisses it.
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
