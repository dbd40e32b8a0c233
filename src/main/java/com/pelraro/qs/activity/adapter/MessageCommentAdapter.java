/*
 * Shows notifications about comments on the user's posts: each row has the commenter's avatar,
 * name, comment text, a relative time and a thumbnail of the post's first image. Tapping the
 * avatar opens the commenter's profile. Tapping the row records a tracking click and opens the
 * commented post. setComments turns null into an empty list.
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

import java.util.ArrayList;
import java.util.List;

public class MessageCommentAdapter extends BaseListViewAdapter {

    /**
     * Null only before the first setComments call, since that setter replaces null with an empty
     * list; getCount covers the earlier state.
     */
    List<MessageCommentData> comments;

    public void setComments(List<MessageCommentData> comments) {

        this.comments = comments == null ? new ArrayList<MessageCommentData>() : comments;
    }

    public MessageCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {

        // Returns zero rows until setComments is called.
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
            // Passing parent with false lets the layout's size attributes apply without adding the
            // row to the list itself.
            convertView = mInflater.inflate(R.layout.message_comment_item, parent, false);
            holder = new ViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.message_comment_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.message_comment_name);
            holder.contentText = (TextView) convertView.findViewById(R.id.message_comment_content);
            holder.postImage = (ImageView)convertView.findViewById(R.id.message_comment_post_image);
            holder.timeText = (TextView)convertView.findViewById(R.id.message_comment_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final MessageCommentData data = comments.get(position);
        if(data != null){
            // The avatar is loaded only for a creator with a non-empty image path; in every other
            // case the default is set explicitly, which also clears a recycled row.
            if(data.getCreated_by() != null && data.getCreated_by().profile_img != null && !data.getCreated_by().profile_img.isEmpty()) {
                ImageLoaderUtils.displayImage(data.getCreated_by().profile_img, holder.headImage, R.mipmap.user_head_default);
            }
            else{
                holder.headImage.setImageResource(R.mipmap.user_head_default);
            }
            // Only the first image of the target post is shown; a post without images keeps the
            // loading placeholder.
            if(data.getTarget() != null && data.getTarget().images != null && data.getTarget().images.size() > 0) {
                ImageLoaderUtils.displayImage(data.getTarget().images.get(0).path, holder.postImage, R.mipmap.image_loading);
            }
            else{
                holder.postImage.setImageResource(R.mipmap.image_loading);
            }
            holder.timeText.setText(data.getCreateDateDescription(mContext));
            holder.contentText.setText(data.getContent());
            // Like the image check above, a missing creator is allowed and leaves the name empty.
            holder.nameText.setText(data.getCreated_by() != null ? data.getCreated_by().display_name : null);
        }
        // Listeners are set on every bind so recycled views act on this row's data;
        // gotoUserProfile itself turns a missing creator or id into a toast.
        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoUserProfile(data.getCreated_by());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gotoPostDetail ignores a null target, so tapping a row with no post does
                // nothing.
                gotoPostDetail(data.getTarget());
            }
        });
        return convertView;
    }

    private void gotoUserProfile(UserData data) {

        // Both the user and the id must be present; otherwise a toast asks for a user id and no
        // screen opens.
        if(data != null && data.id != null) {
            Intent userIntent = new Intent(mContext, UserCommonActivity.class);
            userIntent.putExtra("categoryTag", 3);
            userIntent.putExtra("userName", data.display_name);
            userIntent.putExtra("userID", data.id);
            // Follow state is always sent as false, since the comment data read here carries none.
            userIntent.putExtra("isLike", false);
            mContext.startActivity(userIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }
        else{
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, Toast.LENGTH_LONG);
        }
    }

    private void gotoPostDetail(PostData postData) {
        if(postData == null) {
            return;
        }
        // The tracking label uses target_id, for example the ButtonComment label followed by "_7"
        // when target_id is 7, while the screen is opened with postData.id.
        TrackingManager.getInstance().trackAction(Screen.MyNewsCommented, Action.Click,
                String.format("%s_%s", Label.ButtonComment, postData.target_id));
        Intent intent = new Intent(mContext, PostDetailActivity.class);
        intent.putExtra("postID", postData.id);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    /**
     * Holds one row's views, including the comment text view that the like list does not have.
     */
    static class ViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView contentText;
        ImageView postImage;
        TextView timeText;
    }
}
