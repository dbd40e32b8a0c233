/*
 * Lists users from a LikeList, one row per LikeData with the user's avatar and name, and opens a
 * UserCommonActivity profile when a row is tapped. The type from setType only chooses the tracking
 * screen for that tap: fans, follows, or friend when no type is set. Rows reuse recycled views
 * through a ViewHolder kept in the view's tag. The context must be an Activity for the profile
 * launch animation.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.UserCommonActivity;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.widget.CircleImageView;

/**
 * Rows of users (avatar and name) from a follows or fans LikeList; tapping a row opens that
 * user's profile.
 */
public class UserListAdapter extends BaseListViewAdapter {

    /**
     * MyFans and MyFollow each map to their own tracking screen in getScreenName.
     */
    public enum UserListType {
        MyFans,
        MyFollow
    }

    private LikeList dataList;
    private UserListType type;

    public UserListAdapter(Context context) {
        super(context);
    }

    public void setType(UserListType type) {
        this.type = type;
    }

    /**
     * Keeps the reference; the caller calls notifyDataSetChanged.
     */
    public void setDataList(LikeList list) {
        dataList = list;
    }

    @Override
    public int getCount() {
        // Either a null list or a null likes list counts as no rows.
        return dataList == null || dataList.likes == null ? 0 : dataList.likes.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its two child views in a ViewHolder tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.follow_listview_item, parent, false);
            holder = new ViewHolder();
            holder.headImage = (CircleImageView) convertView.findViewById(R.id.follow_list_view_head_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.follow_list_view_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LikeData data = dataList.likes.get(position);
        // A null LikeData or user is tolerated: nothing is bound, and gotoUserProfile then ignores
        // the tap.
        final UserData user = data != null ? data.user : null;
        if (user != null) {
            ImageLoaderUtils.displayImage(user.profile_img, holder.headImage, R.mipmap.user_head_default);
            holder.nameText.setText(user.username);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user is captured on each bind, so the listener set on a recycled row always
                // refers to the entry the row now shows.
                gotoUserProfile(user);
            }
        });
        return convertView;
    }

    private void gotoUserProfile(UserData user) {
        // Entries without an id are skipped, as the profile intent is addressed by id.
        if (user != null && user.id != null) {
            // The label joins the ButtonUser label and the user's id with an underscore; for id 42
            // it ends in "_42".
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format("%s_%s", Label.ButtonUser, user.id));
            Intent intent = new Intent(mContext, UserCommonActivity.class);
            intent.putExtra("categoryTag", 3);
            intent.putExtra("userName", user.username);
            intent.putExtra("userID", user.id);
            intent.putExtra("isLike", user.is_follow);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }
    }

    /**
     * Falls back to Screen.Friend when no type has been set.
     */
    private Screen getScreenName() {
        if (type == UserListType.MyFans) {
            return Screen.MyFan;
        } else if (type == UserListType.MyFollow) {
            return Screen.MyFollow;
        }
        return Screen.Friend;
    }

    static class ViewHolder {
        CircleImageView headImage;
        TextView nameText;
    }
}
