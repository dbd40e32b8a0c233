/*
 * Lists the comments on a post, each row showing the author's avatar and name, a time description
 * and the text. setCommentList supplies the list, and getCount reports zero until it is set.
 * Tapping an avatar goes through gotoUserProfile. That opens UserCommonActivity for the author,
 * or, when no author id is known, logs the tap and shows a toast.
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
import com.pelraro.qs.data.CommentData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.widget.CircleImageView;

import java.util.List;

public class PostCommentsAdapter extends BaseListViewAdapter {
	private List<CommentData> commentList;

	public void setCommentList(List<CommentData> commentList) {
		this.commentList = commentList;
	}

	public PostCommentsAdapter(Context context) {
		super(context);

	}

	@Override
	public int getCount() {
		return commentList == null ? 0 : commentList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_list_item, null);

			holder = new ViewHolder();
			holder.headImage = (CircleImageView) convertView
					.findViewById(R.id.comment_list_item_image);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.comment_list_item_time);
			holder.userNameText = (TextView) convertView
					.findViewById(R.id.comment_list_item_name);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.comment_list_item_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CommentData data = commentList.get(position);
		if (data != null) {
			// A comment without an author gets the default avatar and an empty name, so a recycled
			// row does not keep the previous author.
			if (data.getCreated_by() != null) {
				ImageLoaderUtils.displayImage(
						data.getCreated_by().profile_img, holder.headImage,
						R.mipmap.user_head_default);
				holder.userNameText
						.setText(data.getCreated_by().username);
			} else {
				holder.headImage
						.setImageResource(R.mipmap.user_head_default);
				holder.userNameText.setText("");
			}
			// The time text comes from the comment itself and is built with the adapter's context.
			holder.timeText.setText(data.getCreateDateDescription(mContext));
			holder.contentText.setText(data.getContent());
			
			// getCreated_by is read at tap time, and a null author is handled inside
			// gotoUserProfile.
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoUserProfile(data.getCreated_by());					
				}
			});
		}

		return convertView;
	}
	
	private void gotoUserProfile(UserData data) {
		// Both the author and its id must be present to open a profile. The tracking label then
		// carries the id after an underscore, while the toast path logs the bare label.
		if(data != null && data.id != null) {
			TrackingManager.getInstance().trackAction(Screen.UserPost, Action.Click, String.format("%s_%s", Label.ButtonHeadImage, data.id));
			Intent intent = new Intent(mContext, UserCommonActivity.class);
			intent.putExtra("categoryTag", 3);
			intent.putExtra("userName", data.username);
			intent.putExtra("userID", data.id);
			intent.putExtra("isLike", data.is_follow);
			// mContext must be an Activity for the cast after startActivity that sets the slide
			// transition.
			mContext.startActivity(intent);
            ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right,
                    R.anim.fade_out);
		} else {
			TrackingManager.getInstance().trackAction(Screen.UserPost, Action.Click, Label.ButtonHeadImage);
			CommonUtils.showToast(mContext, R.string.alert_user_id_required, 1);
		}
	}

	static class ViewHolder {
		CircleImageView headImage;
		TextView timeText;
		TextView userNameText;
		TextView contentText;
	}
}
