/*
 * Fills rows of a list with a user's own posts from a PostList, each row showing a date marker,
 * the text, an image count and up to four thumbnails. getView reuses row views through a
 * ViewHolder kept in the view's tag. It also compares each post with the one just before it, so a
 * date, or for older posts a year, is printed only on the first row of each group. Tapping a row
 * logs a tracking action and opens PostDetailActivity with the post. Until setDataList is called,
 * getCount reports zero rows.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.PostDetailActivity;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;

public class MyPostAdapter extends BaseListViewAdapter {
	/**
	 * Stays null until setDataList is called, and getCount reports zero rows while it is null.
	 */
	private PostList postList;

	public void setDataList(PostList dataList) {
		postList = dataList;
	}

	public MyPostAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return postList == null ? 0 : postList.data.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; getView reads rows straight from postList instead of through this method.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The row is inflated without a parent and its child views are looked up once. They
			// are cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			convertView = mInflater.inflate(R.layout.my_post_list_item, null);

			holder = new ViewHolder();
			holder.postTimeLayout = (LinearLayout) convertView
					.findViewById(R.id.my_post_item_time);
			holder.postDay = (TextView) convertView
					.findViewById(R.id.my_post_item_day);
			holder.postMonth = (TextView) convertView
					.findViewById(R.id.my_post_item_month);
			holder.postImage0 = (ImageView) convertView
					.findViewById(R.id.my_post_item_image_0);
			holder.postImage1 = (ImageView) convertView
					.findViewById(R.id.my_post_item_image_1);
			holder.postImage2 = (ImageView) convertView
					.findViewById(R.id.my_post_item_image_2);
			holder.postImage3 = (ImageView) convertView
					.findViewById(R.id.my_post_item_image_3);
			holder.postContent = (TextView) convertView
					.findViewById(R.id.my_post_item_content);
			holder.postImageCount = (TextView) convertView
					.findViewById(R.id.my_post_item_image_count);
			holder.imageRightLayout = (LinearLayout) convertView
					.findViewById(R.id.my_post_item_right_images_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Update data.
		final PostData data = postList.data.get(position);

		if (data != null) {
			// dd pads to two digits and M does not, so a post made on 5 March gives day 05 and
			// month 3.
			String day = (String) DateFormat.format("dd", data.getCreateDate());
			String month = (String) DateFormat.format("M", data.getCreateDate());

			// Show time by default; hidden below when it repeats the previous post's.
			holder.postTimeLayout.setVisibility(View.VISIBLE);

			// Post was created in same year.
			if (data.isCreatedSameYear()) {
				// Rows are compared only with the row directly above, so a date is hidden only
				// while consecutive rows share the same day.
				if (position > 0) {
					PostData previousData = postList.data.get(position - 1);
					// Hide time when post and previous post data are in same
					// date.
					if (previousData != null
							&& previousData.isCreatedSameDay(data.getCreateDate())) {
						holder.postTimeLayout.setVisibility(View.INVISIBLE);
					}
				}

				// The visibility set above also serves as the flag here: only a row that starts a
				// new day gets its label filled in. Today and yesterday replace the day number
				// with a word and hide the month.
				if (holder.postTimeLayout.getVisibility() == View.VISIBLE) {
					if (data.isCreatedToday()) {
						holder.postDay.setText(mContext
								.getString(R.string.my_post_item_today));
						holder.postMonth.setVisibility(View.GONE);
					} else if (data.isCreatedYesterday()) {
						holder.postDay.setText(mContext
								.getString(R.string.my_post_item_yesterday));
						holder.postMonth.setVisibility(View.GONE);
					} else {
						holder.postDay.setText(day);
						holder.postMonth.setText(month);
						holder.postMonth.setVisibility(View.VISIBLE);
					}
				}

			} else { // Post was created in past years
				if (position > 0) {
					PostData previousData = postList.data.get(position - 1);
					// Hide time when post and previous post data are in same
					// year.
					if (previousData != null
							&& previousData.isCreatedSameYear(data.getCreateDate())) {
						holder.postTimeLayout.setVisibility(View.INVISIBLE);
					}
				}

				if (holder.postTimeLayout.getVisibility() == View.VISIBLE) {
					// Older posts are grouped by year instead of by day. The year is formatted
					// with four digits and placed into the my_post_item_year text.
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy");
					String yearString = String
							.format(mContext
									.getString(R.string.my_post_item_year), fmt
									.format(data.getCreateDate().getTime()));
					// A line break is inserted after the second character, so if the formatted
					// text were 2014 the label would read 20 and 14 on two lines.
					yearString = new StringBuilder(yearString).insert(2,
							System.getProperty("line.separator")).toString();

					holder.postDay.setText(yearString);
					holder.postMonth.setVisibility(View.GONE);
				}
			}

			// Runs for every row, so the month set in the branch above is replaced by the month
			// wrapped in the my_post_item_month text; for March, month is 3.
			holder.postMonth.setText(String.format(
					mContext.getString(R.string.my_post_item_month), month));
			
			// Set data.
			holder.postContent.setText(data.content);
			// The count covers all images while at most four thumbnails are loaded below, so a
			// post with six images says six but shows four.
			holder.postImageCount.setText(String.format(
					mContext.getString(R.string.my_post_item_image_count),
					data.images.size()));
			// Every count sets what the row shows, so a reused row keeps nothing of the post it
			// last showed.
			switch (data.images.size()) { // Image count
			// No image: a gray placeholder, and the right-hand column is hidden.
			case 0:
				holder.postImage0.setImageResource(R.color.post_list_image_loading_gray);
				holder.imageRightLayout.setVisibility(View.GONE);
				break;
			case 1:
				// One image: only the main thumbnail is loaded, with the gray color resource
				// passed along to the loader.
				ImageLoaderUtils.displayImage(data.images.get(0).path,
						holder.postImage0, R.color.post_list_image_loading_gray);
				holder.postImage1.setVisibility(View.GONE);
				holder.imageRightLayout.setVisibility(View.GONE);
				break;
			case 2:
				// Two or three images: the first fills postImage0 and the rest go to postImage2
				// and postImage3 in the right-hand column, while postImage1 stays hidden.
				ImageLoaderUtils.displayImage(data.images.get(0).path,
						holder.postImage0, R.color.post_list_image_loading_gray);
				ImageLoaderUtils.displayImage(data.images.get(1).path,
						holder.postImage2, R.color.post_list_image_loading_gray);
				holder.postImage1.setVisibility(View.GONE);
				holder.postImage2.setVisibility(View.VISIBLE);
				holder.postImage3.setVisibility(View.GONE);
				holder.imageRightLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				ImageLoaderUtils.displayImage(data.images.get(0).path,
						holder.postImage0, R.color.post_list_image_loading_gray);
				ImageLoaderUtils.displayImage(data.images.get(1).path,
						holder.postImage2, R.color.post_list_image_loading_gray);
				ImageLoaderUtils.displayImage(data.images.get(2).path,
						holder.postImage3, R.color.post_list_image_loading_gray);
				holder.postImage1.setVisibility(View.GONE);
				holder.postImage2.setVisibility(View.VISIBLE);
				holder.postImage3.setVisibility(View.VISIBLE);
				holder.imageRightLayout.setVisibility(View.VISIBLE);
				break;
			// Four or more: only the first four are shown.
			default:
				// Only in this case is postImage1 used, so the four thumbnails fill slots 0 to 3
				// in order.
				ImageLoaderUtils.displayImage(data.images.get(0).path,
						holder.postImage0, R.color.post_list_image_loading_gray);
				ImageLoaderUtils.displayImage(data.images.get(1).path,
						holder.postImage1, R.color.post_list_image_loading_gray);
				ImageLoaderUtils.displayImage(data.images.get(2).path,
						holder.postImage2, R.color.post_list_image_loading_gray);
				ImageLoaderUtils.displayImage(data.images.get(3).path,
						holder.postImage3, R.color.post_list_image_loading_gray);
				holder.postImage1.setVisibility(View.VISIBLE);
				holder.postImage2.setVisibility(View.VISIBLE);
				holder.postImage3.setVisibility(View.VISIBLE);
				holder.imageRightLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		// The listener is set even when data is null; clicks on such rows are ignored.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// data is captured per call and each getView sets a new listener, so a recycled
				// row opens the post it currently shows.
				if (data != null) {
					gotoPostDetail(data);
				}
			}
		});

		return convertView;
	}

	private void gotoPostDetail(PostData data) {
		// The tracking label is Label.ButtonComment, an underscore, then the post id. The post
		// goes in the postData extra, and postShowDelete is set to true.
		TrackingManager.getInstance().trackAction(Screen.MyPublication,
				Action.Click, String.format("%s_%s", Label.ButtonComment, data.id));
		Intent intent = new Intent(mContext, PostDetailActivity.class);
		intent.putExtra("postData", data);
		intent.putExtra("postShowDelete", true);

		// mContext must be an Activity, because the cast that sets the slide-in transition right
		// after startActivity throws otherwise.
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.slide_from_right,
                R.anim.fade_out);
	}

	/**
	 * Holds the child views looked up once per inflated row. postImage1 to postImage3 and
	 * imageRightLayout are shown or hidden according to the image count.
	 */
	static class ViewHolder {
		LinearLayout postTimeLayout;
		TextView postDay;
		TextView postMonth;
		ImageView postImage0;
		ImageView postImage1;
		ImageView postImage2;
		ImageView postImage3;
		TextView postContent;
		TextView postImageCount;
		LinearLayout imageRightLayout;
	}
}
