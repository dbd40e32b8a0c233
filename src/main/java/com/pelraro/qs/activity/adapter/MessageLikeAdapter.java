/*
 * Shows notifications about likes on the user's posts: each row has the liker's avatar, name, a
 * relative time and a thumbnail of the post's first image. Tapping the avatar opens the liker's
 * profile. Tapping the row records a click under the MyNewsLiked screen and opens the liked post.
 * setComments stores the list as given, and a null list shows zero rows.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.PostDetailActivity;
import com.pelraro.qs.activity.UserCommonActivity;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.MessageCommentData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;

import java.util.List;

public class MessageLikeAdapter extends BaseListViewAdapter {

    /**
     * Holds the like notifications as MessageCommentData entries; it can be null, which getCount
     * reports as zero rows.
     */
    private List<MessageCommentData> comments;

    public MessageLikeAdapter(Context context) {
        super(context);
    }

    public void setComments(List<MessageCommentData> comments) {
        this.comments = comments;
    }

    @Override
    public int getCount() {
        // A null list means no rows, so getView is not asked for any position.
        return comments == null ? 0 : comments.size();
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
        final ViewHolder holder;
        if(convertView == null){
            // Passing parent with false applies the layout's size attributes without attaching the
            // row.
            convertView = mInflater.inflate(R.layout.message_like_item, parent, false);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.message_like_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.message_like_name);
            holder.postImage = (ImageView)convertView.findViewById(R.id.message_like_post_image);
            holder.timeText = (TextView)convertView.findViewById(R.id.message_like_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageCommentData data = comments.get(position);
        if(data != null){
            // The avatar is loaded only when the creator has a non-empty image path; otherwise the
            // default is set explicitly, so a recycled row does not keep an old face.
            if(data.getCreated_by() != null && data.getCreated_by().profile_img != null && !data.getCreated_by().profile_img.isEmpty()) {
                ImageLoaderUtils.displayImage(data.getCreated_by().profile_img, holder.headImage, R.mipmap.user_head_default);
            }
            else{
                holder.headImage.setImageResource(R.mipmap.user_head_default);
            }
            // The thumbnail is the target post's first image path, and the loading placeholder
            // covers posts without images.
            if(data.getTarget() != null && data.getTarget().images != null && data.getTarget().images.size() > 0) {
                ImageLoaderUtils.displayImage(data.getTarget().images.get(0).path, holder.postImage, R.mipmap.image_loading);
            }
            else{
                holder.postImage.setImageResource(R.mipmap.image_loading);
            }
            holder.timeText.setText(data.getCreateDateDescription(mContext));
            // Shows an empty name when the creator is missing, as the image check above allows.
            holder.nameText.setText(data.getCreated_by() != null ? data.getCreated_by().display_name : "");
            // Both listeners are attached only for a non-null entry, so tapping a null row does
            // nothing.
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoUserProfile(data.getCreated_by());
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPostDetail(data.getTarget());
                }
            });
        }


        return convertView;
    }

    static class ViewHolder {
        ImageView headImage;
        TextView nameText;
        ImageView postImage;
        TextView timeText;
    }

    /**
     * Opens UserCommonActivity with categoryTag 3 and always false as follow state. A missing user
     * or id shows a toast instead; the cast requires an Activity context.
     */
    private void gotoUserProfile(UserData data) {
        if(data != null && data.id != null) {
            Intent userIntent = new Intent(mContext, UserCommonActivity.class);
            userIntent.putExtra("categoryTag", 3);
            userIntent.putExtra("userName", data.display_name);
            userIntent.putExtra("userID", data.id);
            userIntent.putExtra("isLike", false);
            mContext.startActivity(userIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }
        else{
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, Toast.LENGTH_LONG);
        }
    }

    /**
     * A null target returns before any tracking or navigation.
     */
    private void gotoPostDetail(PostData postData) {
        if(postData == null) {
            return;
        }
        // The click is filed under MyNewsLiked but keeps the ButtonComment label, joined to
        // target_id by an underscore, while the screen is opened with postData.id.
        TrackingManager.getInstance().trackAction(Screen.MyNewsLiked, Action.Click,
                String.format("%s_%s", Label.ButtonComment, postData.target_id));
        Intent intent = new Intent(mContext, PostDetailActivity.class);
        intent.putExtra("postID", postData.id);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }
}
