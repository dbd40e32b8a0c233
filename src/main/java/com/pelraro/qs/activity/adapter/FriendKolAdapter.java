/*
 * Shows recommended users as cells with an avatar, a name and a follow button. A tap on the avatar
 * opens that user's profile screen, and a tap on the button sends a follow request. followAction
 * checks connectivity, shows a shared loading dialog, records a tracking event and calls the like
 * API for a member. On success it hides the dialog, shows a toast and dispatches the returned like
 * to the global follows store; on failure it hides the dialog and shows the error text. The list
 * comes from setUsers.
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

public class FriendKolAdapter extends BaseListViewAdapter {

    private static final int COLUMNS_NUM = 3;
    /**
     * Null until setUsers is called; getCount then reports zero rows.
     */
    private List<UserData> users;
    private int WidthSize;

    public void setWidthSize(int WidthSize) {
        this.WidthSize = WidthSize;
    }

    public void setUsers(List<UserData> users) {
        this.users = users;
    }


    public FriendKolAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.friend_kol_item, parent, false);

            holder = new ViewHolder();
            holder.headImage = (CircleImageView)convertView.findViewById(R.id.friend_kol_item_head);
            holder.nameText = (TextView)convertView.findViewById(R.id.friend_kol_item_name);
            holder.followBtn = (Button)convertView.findViewById(R.id.friend_kol_item_follow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserData data = users.get(position);
        // A null entry skips binding, so a recycled cell keeps whatever it last showed.
        if (data != null) {
            holder.nameText.setText(data.username);
            // With no image URL the recycled view is reset to the default avatar.
            if (data.profile_img != null && !data.profile_img.isEmpty()) {
                ImageLoaderUtils.displayImage(data.profile_img, holder.headImage, R.mipmap.user_head_default);
            } else {
                holder.headImage.setImageResource(R.mipmap.user_head_default);
            }
            // The listeners are replaced on every bind, so a recycled cell acts on the user now
            // shown; data is final so the listeners can capture it.
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followAction(data);
                }
            });
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoUserProfile(data);
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        CircleImageView headImage;
        TextView nameText;
        Button followBtn;
    }

    private void gotoUserProfile(UserData data) {
        // A profile needs a non-null id; without one, only a toast appears.
        if (data != null && data.id != null) {
            // mContext must be an Activity, because it is cast to one after the start to set the
            // slide-in transition; any other Context throws ClassCastException.
            Intent intent = new Intent(mContext, UserCommonActivity.class);
            intent.putExtra("categoryTag", 3);
            intent.putExtra("userName", data.username);
            intent.putExtra("userID", data.id);
            intent.putExtra("isLike", data.is_follow);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        } else {
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, Toast.LENGTH_LONG);
        }
    }

    /**
     * One dialog is created on the first follow and reused for every later one.
     */
    private LoadingDialog loadingDialog;

    private void followAction(final UserData data) {
        // When offline, a toast is shown and no request, dialog or tracking event follows.
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            showLoading();
            // The label joins the button label and the user id, e.g. id "42" gives
            // "<ButtonFollow>_42".
            TrackingManager.getInstance().trackAction(Screen.Friend, Action.Click, String.format("%s_%s", Label.ButtonFollow, data.id));
            APIManager.getInstance().like(LikeType.Member, data.id, new APIResponseTask(new APICallback<LikeData>() {
                @Override
                public void onSuccess(LikeData likeData) {
                    // The dialog is hidden in both callbacks, so it closes whatever the outcome.
                    hideLoading();
                    CommonUtils.showToast(mContext, R.string.action_followed, Toast.LENGTH_SHORT);
                    // A null result still gets the success toast but leaves the follows store
                    // unchanged.
                    if (likeData != null) {
                        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "add_user_to_my_follows", likeData);
                    }
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }
            }));
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog has been created yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
