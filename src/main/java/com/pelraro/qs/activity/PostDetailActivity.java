/*
 * Shows one post in full (author, text, place, tags, up to four images, likes and comments) and
 * lets the signed-in user like it, follow its author, comment, share, report or delete it. The
 * post arrives either as a parcelled PostData extra or as an id, from an extra or a deep-link
 * path, which getCurrentPost fetches; either way iniDataAndView binds the views, fills like and
 * follow state and then loads comments. Likes, unlikes, deletions and new comments go to the
 * server through APIManager and are then announced through the flux post store. The listeners
 * added in onCreate and removed in onDestroy answer those announcements by refetching, closing or
 * rebinding. postData is the state nearly every method reads, so binding code must not run before
 * it is set.
 */
package com.pelraro.qs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.PostCommentsAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.CommentData;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.CommentList;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.flux.Events.PostMessageEvent;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.SquareImageView;
import com.pelraro.qs.utils.share.PostDetailShareModel;
import com.pelraro.qs.utils.share.SharePostHelper;
import com.pelraro.qs.utils.share.ShareUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.ConfirmDialog;
import com.pelraro.qs.widget.LikeAnimationDialog;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.NoScrollGridView;
import com.pelraro.qs.widget.NoScrollListView;
import com.pelraro.qs.widget.biz.LikeUserViewGroup;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every view registered with this in iniViews, and as the
 * social-manager listener handed to the share helper, whose two callbacks are left empty here.
 */
public class PostDetailActivity extends BaseActivity implements View.OnClickListener, SocialManager.SocialManagerListener {

	private static final String TAG = "PostDetailActivity";

	/**
	 * Upper bound on comment length, counted with spaces removed by getValidTextCount; also the
	 * cut point when trimming and the number shown in the too-long toast.
	 */
	private static final int COMMENT_LENGTH = 5000;

	private TextView commentNumText;
	private TextView followButton;
	private EditText contentEdit;
	private View commentSeparator;

	private ImageView imageView0;

	private ImageView likeIndicator;
	private LinearLayout imageLinearLayout1;
	private LinearLayout imageLinearLayout2;
	private SquareImageView imageView1;
	private SquareImageView imageView2;
	private SquareImageView imageView3;
	private SquareImageView imageView4;
	private SquareImageView imageView5;
	
	private TextView likeNumText;
	private LinearLayout likeLayout;
	private ImageView likeLayoutLine;

	private LikeUserViewGroup likeText;

	private LikeAnimationDialog animationDialog;
	private LoadingDialog loadingDialog;

	private PopupWindow moreWindow;

	private PopupWindow  shareWindow;
	private SharePostHelper mSharePostHelper;
	private PostDetailShareModel mPostDetailShareModel;
	private NoScrollGridView gridView;

	private ViewPager viewPager;

	private PostCommentsAdapter commentsAdapter;
	/**
	 * Starts as an empty list, so the first comment fetch uses offset 0 and updateComments appends
	 * to this list instead of replacing it.
	 */
	private CommentList commentList = new CommentList();

	private PostData postData;
	/**
	 * Image index passed to the viewer by gotoCommonActivity(0); nothing in this class changes it,
	 * so that path opens at index 0.
	 */
	private int selectIndex = 0;
	/**
	 * 0 means no id is known: onCreate only fetches when this is non-zero, and the report-spam
	 * action sends this value.
	 */
	private int postId;
	/**
	 * True while a comment request is in flight; the send button and the Enter key check it so a
	 * second submission cannot start.
	 */
	private boolean isSubmittingComment = false;
	/**
	 * Set from the "postComment" extra; iniCommentsView focuses the comment box once and clears
	 * the flag, so later rebinds do not move focus again.
	 */
	private boolean toComment;
	private String customTagString = "";

	/**
	 * Decides whether the share panel offers delete (own post) or report (someone else's).
	 */
	private boolean isMyPost = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listeners are added before anything loads; each one checks postData for null, so store
		// events that arrive before the post is bound are ignored.
		addFluxEvents();
		setContentView(R.layout.post_detail_layout);
		titleText = (TextView) findViewById(R.id.post_detail_title_text);
		// use the toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.post_detail_toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.back_default);
		setTitle(getResources().getString(R.string.post_detail_title));

		Intent intent = getIntent();
		if (intent != null) {
			// Deep link: the post id is taken from the path segment after "posts", e.g. a path of
			// /posts/42 gives postId 42. A path without "posts", or without a numeric id after it,
			// leaves postId at 0.
			Uri data = intent.getData();
			if ( data != null ) {
				if (data != null && data.getPathSegments().contains("posts")) {
					List<String> params = data.getPathSegments();
					int idIndex = params.indexOf("posts") + 1;
					if (idIndex < params.size()) {
						try {
							postId = Integer.valueOf(params.get(idIndex));
						} catch (NumberFormatException e) {
							postId = 0;
						}
					}
				}
			} else {
				// An in-app launch may carry the whole post; the "postID" extra is read as well
				// and used when the parcel is missing or has no author.
				postData = intent.getParcelableExtra("postData");
				postId = intent.getIntExtra("postID", 0);
				toComment = intent.getBooleanExtra("postComment", false);
			}
		}

		// A parcelled post is bound directly only when its author is present, because isMyPost and
		// iniViews dereference created_by; otherwise the id path fetches a fresh copy.
		if (postData != null && postData.created_by != null) {
			postId = postData.id;
			isMyPost = postData.created_by.id.equals(UserManager.getInstance().getUserId());

			// This dialog stays up through binding and is closed by getPostComments once comments
			// arrive, fail, or the device is offline.
			showLoading();
			iniDataAndView();
		} else if (postId != 0) {
			// true shows the loading dialog; it stays open through the post fetch and is closed
			// only when comments finish loading or a step fails.
			getCurrentPost(postId, true);
		}

		// On the fetch path postData is still null here; the fetch callback builds the share model
		// again once the post has loaded.
		initShareModel();
	}

	/**
	 * Order matters: iniViews finds the views that updateViewData writes to and creates the
	 * adapter, and getPostComments then appends to that adapter's list. This runs again on every
	 * refetch and matching new message, so views are found again and a new adapter is built over
	 * the same commentList.
	 */
	private void iniDataAndView () {
		iniViews();
		updateViewData();

		getPostComments();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Tracking code:
		TrackingManager.getInstance().trackActivityResume(this);
		TrackingManager.getInstance().trackScreen(Screen.UserPost);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Tracking code:
		TrackingManager.getInstance().trackActivityPause(this);
		TrackingManager.getInstance().endTrackScreen(Screen.UserPost);

		// Hides the keyboard attached to the comment box when the screen leaves the foreground.
		this.hideSoftInputMode(this.contentEdit);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeFluxEvents();
		// Releases the helper registered in initShareModel; onCreate calls initShareModel on every
		// path, so the helper is set by now.
		mSharePostHelper.unRegister();
	}

	/**
	 * Binds counts and icons from postData; like must be non-null. The like icon is chosen by
	 * isMyLike. When the server total exceeds the likes carried in the post, e.g. total 12 with
	 * only 10 entries, getAllLikes fetches the full list and redraws the names when it arrives.
	 */
	private void updateViewData() {
		this.likeNumText.setText(String.valueOf(postData.like.total));

		if (this.postData.isMyLike()) {
			this.likeNumText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0);
		} else {
			this.likeNumText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_post_item_like, 0, 0, 0);
		}

		// if current post Like Count is more than current like List.
		// need to get all Like Data.
		if (this.postData.like.total > this.postData.like.likes.size()) {
			this.getAllLikes();

		} else {
			this.updateLikeText();
		}

		this.commentNumText.setText(String.valueOf(postData.total_comments));

		// update views
		this.updateFollowButton();

		this.updateLikeText();
		this.updateImages();

	}

	/**
	 * A signed-out user always sees the Follow state, whatever is_liked_author says; the followed
	 * look needs both the flag and a login.
	 */
	private void updateFollowButton() {
		if (postData.is_liked_author && UserManager.getInstance().isLogged()) {
			followButton.setBackgroundResource(R.drawable.btn_followed_shape);
			followButton.setText(R.string.action_followed);
		} else {
			followButton.setBackgroundResource(R.drawable.btn_follow_shape);
			followButton.setText(R.string.action_follow);
		}
	}

	/**
	 * Hides the row when the total is 0. Likes whose user has no username are dropped, so the row
	 * can name fewer people than the total; tapping a name opens that user's profile.
	 */
	private void updateLikeText() {
		if (this.postData.like.total > 0) {

			this.likeText.setVisibility(View.VISIBLE);
			// keep only likes whose user has a username
			ArrayList<LikeData> likeDataArrayList = new ArrayList<>();
			for (LikeData likeData : this.postData.like.likes) {
				if (!TextUtils.isEmpty(likeData.user.username)) {
					likeDataArrayList.add(likeData);
				}
			}
			this.likeText.setLikeData(likeDataArrayList);
			this.likeText.setOnUserNameClickListener(new LikeUserViewGroup.OnUserNameClickListener() {
				@Override
				public void onUserNameClick(LikeData likeData, int index) {
					// gotoUserProfile checks the user and its id again and toasts when either is
					// missing.
					if (likeData != null) {
						gotoUserProfile(likeData.user);
					}
				}

				@Override
				public void onEllipsisClick() {

				}
			});
		} else {
			this.likeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses a layout by image count: 0 shows the large view with the placeholder, 1 loads into
	 * the large view, 2 and 3 use the first row of squares with an unused slot INVISIBLE so the
	 * row keeps its sizing, and 4 or more use both rows. A null image list leaves the views
	 * untouched.
	 */
	private void updateImages () {
		if (postData.images != null) {
			switch (postData.images.size()) {
				case 0:
					this.imageView0.setVisibility(View.VISIBLE);
					this.imageLinearLayout1.setVisibility(View.GONE);
					this.imageLinearLayout2.setVisibility(View.GONE);
					this.imageView0.setImageResource(R.mipmap.image_loading);
					break;

				case 1:
					this.imageView0.setVisibility(View.VISIBLE);
					this.imageLinearLayout1.setVisibility(View.GONE);
					this.imageLinearLayout2.setVisibility(View.GONE);
					ImageLoaderUtils.displayImage(this.postData.images.get(0).path, this.imageView0, ScaleType.FIT_XY, ScaleType.FIT_START, R.mipmap.image_loading);
					break;

				case 2:
					this.imageView0.setVisibility(View.GONE);
					this.imageLinearLayout1.setVisibility(View.VISIBLE);
					this.imageLinearLayout2.setVisibility(View.GONE);
					this.imageView1.setVisibility(View.VISIBLE);
					this.imageView2.setVisibility(View.VISIBLE);
					this.imageView3.setVisibility(View.INVISIBLE);

					ImageLoaderUtils.displayImage(this.postData.images.get(0).path, this.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					ImageLoaderUtils.displayImage(this.postData.images.get(1).path, this.imageView2, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					break;

				case 3:
					this.imageView0.setVisibility(View.GONE);
					this.imageLinearLayout1.setVisibility(View.VISIBLE);
					this.imageLinearLayout2.setVisibility(View.GONE);
					this.imageView1.setVisibility(View.VISIBLE);
					this.imageView2.setVisibility(View.VISIBLE);
					this.imageView3.setVisibility(View.VISIBLE);

					ImageLoaderUtils.displayImage(this.postData.images.get(0).path, this.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					ImageLoaderUtils.displayImage(this.postData.images.get(1).path, this.imageView2, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					ImageLoaderUtils.displayImage(this.postData.images.get(2).path, this.imageView3, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					break;

				// With four or more images, indexes 0 and 1 go to the first row and 2 and 3 to the
				// second, with imageView3 hidden but keeping its space; for 6 images, indexes 4
				// and 5 are not shown in this grid.
				default:
					this.imageView0.setVisibility(View.GONE);
					this.imageLinearLayout1.setVisibility(View.VISIBLE);
					this.imageLinearLayout2.setVisibility(View.VISIBLE);
					this.imageView3.setVisibility(View.INVISIBLE);

					ImageLoaderUtils.displayImage(this.postData.images.get(0).path, this.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					ImageLoaderUtils.displayImage(this.postData.images.get(1).path, this.imageView2, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					ImageLoaderUtils.displayImage(this.postData.images.get(2).path, this.imageView4, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					ImageLoaderUtils.displayImage(this.postData.images.get(3).path, this.imageView5, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
					break;
			}
		}
	}

	/**
	 * Finds and fills the header, text, place, tags and image views from postData, sends their
	 * taps to onClick, then sets up the comment area. postData.images and postData.created_by must
	 * be non-null, since both are read without checks.
	 */
	private void iniViews() {
		List<View> views = new ArrayList<View>();

		for (ImageData imageData : postData.images) {
			if (imageData != null) {
				ImageView image = new ImageView(this);
				image.setScaleType(ScaleType.FIT_XY);
				image.setClickable(true);
				image.setOnClickListener(this);
				views.add(image);

			}
		}

		CircleImageView headImage = (CircleImageView) findViewById(R.id.post_list_view_item_head);
		TextView nameText = (TextView) findViewById(R.id.post_list_view_item_name);
		TextView timeText = (TextView) findViewById(R.id.post_list_view_item_time);
		TextView detailText = (TextView) findViewById(R.id.post_list_view_item_detail);
		Button placeBtn = (Button) findViewById(R.id.post_list_view_item_address);
		View tagsLayout = findViewById(R.id.post_tags_text_layout);
		TextView tagText_1 = (TextView) findViewById(R.id.post_tag_text_1);
		TextView tagText_2 = (TextView) findViewById(R.id.post_tag_text_2);
		TextView tagText_3 = (TextView) findViewById(R.id.post_tag_text_3);
		followButton = (TextView) findViewById(R.id.post_list_view_item_follow);

		this.imageView0 = (ImageView) findViewById(R.id.post_list_view_item_image_0);
		this.imageView1 = (SquareImageView) findViewById(R.id.post_list_view_item_image_1);
		this.imageView2 = (SquareImageView) findViewById(R.id.post_list_view_item_image_2);
		this.imageView3 = (SquareImageView) findViewById(R.id.post_list_view_item_image_3);
		this.imageView4 = (SquareImageView) findViewById(R.id.post_list_view_item_image_4);
		this.imageView5 = (SquareImageView) findViewById(R.id.post_list_view_item_image_5);

		this.likeIndicator = (ImageView) findViewById(R.id.post_list_view_item_like_indicator);
		this.imageLinearLayout1 = (LinearLayout) findViewById(R.id.post_list_view_image_linear_layout_1);
		this.imageLinearLayout2 = (LinearLayout) findViewById(R.id.post_list_view_image_linear_layout_2);
		likeText = (LikeUserViewGroup) findViewById(R.id.post_list_view_item_like_text);
		likeText.singleLine(false);
		this.commentSeparator = (View) findViewById(R.id.post_detail_comment_seperator);
		this.likeNumText = (TextView) findViewById(R.id.post_list_view_item_like_btn);

		tagText_1.setOnClickListener(this);
		tagText_2.setOnClickListener(this);
		tagText_3.setOnClickListener(this);

		// Each image view stores the image index it opens; these match updateImages, where
		// imageView3 shows index 2 in the three-image layout and imageView4 shows index 2 in the
		// four-or-more layout.
		this.imageView0.setTag(R.string.id_list_image_position, 0);
		this.imageView1.setTag(R.string.id_list_image_position, 0);
		this.imageView2.setTag(R.string.id_list_image_position, 1);
		this.imageView3.setTag(R.string.id_list_image_position, 2);
		this.imageView4.setTag(R.string.id_list_image_position, 2);
		this.imageView5.setTag(R.string.id_list_image_position, 3);

		this.imageView0.setOnClickListener(this);
		this.imageView1.setOnClickListener(this);
		this.imageView2.setOnClickListener(this);
		this.imageView3.setOnClickListener(this);
		this.imageView4.setOnClickListener(this);
		this.imageView5.setOnClickListener(this);

		headImage.setOnClickListener(this);
		this.likeNumText.setOnClickListener(this);

		// The author of the post does not get a follow button; equals is called on HeHaManager's
		// userId, so that id must be set.
		if(HeHaManager.getInstance().userId.equals(postData.created_by.id)) {
			followButton.setVisibility(View.GONE);
		} else {
			followButton.setOnClickListener(this);
		}
		
		ImageLoaderUtils.displayImage(postData.created_by.profile_img, headImage, R.mipmap.user_head_default);
		nameText.setText(postData.created_by.username);

		timeText.setText(postData.getCreateDateDescription(this));

		detailText.setText(postData.content);
		// Lifts any line limit so the whole post text shows on this screen.
		detailText.setMaxLines(Integer.MAX_VALUE);

		// When a place exists its name must be non-null, since isEmpty is called on it; an empty
		// name hides the button.
		if (postData.place != null && !postData.place.name.isEmpty()) {
			placeBtn.setText(postData.place.name);
			placeBtn.setVisibility(View.VISIBLE);
		} else {
			placeBtn.setVisibility(View.GONE);
		}

		// Only the first three tags get a view: tags a, b, c, d show a, b and c. All three start
		// GONE, so a rebind with fewer tags hides the ones no longer present.
		if (postData.tags != null && postData.tags.size() > 0) {
			tagsLayout.setVisibility(View.VISIBLE);

			tagText_1.setVisibility(View.GONE);
			tagText_2.setVisibility(View.GONE);
			tagText_3.setVisibility(View.GONE);

			for (int i = 0; i < postData.tags.size(); i++) {
				switch (i) {
					case 0:
						tagText_1.setVisibility(View.VISIBLE);
						tagText_1.setText(postData.tags.get(i));
						break;
					case 1:
						tagText_2.setVisibility(View.VISIBLE);
						tagText_2.setText(postData.tags.get(i));
						break;
					case 2:
						tagText_3.setVisibility(View.VISIBLE);
						tagText_3.setText(postData.tags.get(i));
						break;
				}
			}

		} else {
			tagsLayout.setVisibility(View.GONE);
		}

		this.likeIndicator.setVisibility(View.INVISIBLE);
		placeBtn.setOnClickListener(this);
		iniCommentsView();
	}

	/**
	 * Builds the comment adapter over commentList's list and wires the comment box: the counter
	 * focuses it, the send button or GO/Enter submits, a watcher trims text past the limit, and
	 * focus is tracked.
	 */
	private void iniCommentsView() {
		NoScrollListView commentListView = (NoScrollListView) findViewById(R.id.post_detail_comment_list);
		commentsAdapter = new PostCommentsAdapter(this);
		commentsAdapter.setCommentList(commentList == null ? null : commentList.getDataList());
		commentListView.setAdapter(commentsAdapter);

		// The empty view is added only once; without this check each rebind would add another view
		// to the list's parent.
		if (commentListView.getEmptyView() == null) {
			this.setListEmptyView(commentListView);
		}

		commentNumText = (TextView) findViewById(R.id.post_list_view_item_comment_text);
		contentEdit = (EditText) findViewById(R.id.post_detail_comment_edit);
		Button submitBtn = (Button) findViewById(R.id.post_detail_send_comment);

		if (this.toComment) {
			this.contentEdit.requestFocus();
			this.toComment = false;
		}

		commentNumText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed-out users are sent to log in instead of getting the keyboard.
				if (UserManager.getInstance().isLogged()) {
					contentEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);

					TrackingManager.getInstance().trackAction(Screen.UserPost,
							Action.Click, Label.ButtonViewComment);
				} else {
					gotoMainActivity();
				}
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isSubmittingComment) {
					submitComment();
				}
			}
		});
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Submits on the keyboard's GO action or a hardware Enter key (event is null for
				// soft keyboard actions), but not while a submission is running; returning true
				// consumes the key.
				if ((actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
						&& !isSubmittingComment) {
					submitComment();
					return true;
				}
				return false;
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count ignores spaces, so "a b c" counts 3. Over the limit, the raw text is
				// cut to its first COMMENT_LENGTH characters; setText calls this watcher again,
				// but the cut text now has at most COMMENT_LENGTH non-space characters, so it
				// stops there.
				int textCount = getValidTextCount(s.toString());
				if (textCount > COMMENT_LENGTH) {
					CommonUtils.showToast(PostDetailActivity.this, String.format(
							getResources().getString(R.string.message_too_much_characters), COMMENT_LENGTH));

					// Keeps the cursor where it was, clamped to the new end: a cursor at 5003 in
					// text cut to 5000 ends at 5000.
					int selEndIndex = Selection.getSelectionEnd(s);
					String tempString = s.toString();
					String newStr = tempString.substring(0, COMMENT_LENGTH);
					contentEdit.setText(newStr);

					Editable newEditable = contentEdit.getText();
					int newLen = newEditable.length();
					if (selEndIndex > newLen) {
						selEndIndex = newEditable.length();
					}
					Selection.setSelection(newEditable, selEndIndex);

				}
			}
		});

		contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TrackingManager.getInstance().trackAction(Screen.UserPost,
							Action.OnFocus, Label.TextComment);
				}
			}
		});

		this.updateCommentSeparator();
	}

	/**
	 * Removes only the space character, so tabs and newlines still count: "hi there" gives 7.
	 */
	private int getValidTextCount(String inputString) {
		inputString = inputString.replace(" ", "");
		return inputString.length();
	}

	/**
	 * Builds the delete popup once and reuses it. It covers the whole screen, and any touch on it
	 * closes it; returning false lets the touch reach the buttons too. Delete asks for
	 * confirmation before anything is sent.
	 */
	private void showMoreWindow() {
		if (moreWindow == null) {
			View child = LayoutInflater.from(this).inflate(R.layout.post_more_window_layout, null);
			Button deleteBtn = (Button) child.findViewById(R.id.post_more_window_delete);
			Button cancelBtn = (Button) child.findViewById(R.id.post_more_window_cancel);

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tracking code:
					TrackingManager.getInstance().trackAction(Screen.UserPost,
							Action.Click, Label.ButtonCancel);

					moreWindowDismiss();
				}
			});
			child.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					moreWindowDismiss();
					return false;
				}
			});
			moreWindow = new PopupWindow(child, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			moreWindow.setFocusable(true);
			moreWindow.setOutsideTouchable(true);
			moreWindow.setAnimationStyle(R.style.post_more_window_animation);
			// A fully transparent background; PopupWindow needs a background drawable for outside
			// touches to dismiss it on older Android releases.
			moreWindow.setBackgroundDrawable(new ColorDrawable(0));

			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tracking code:
					TrackingManager.getInstance().trackAction(Screen.UserPost,
							Action.Click, Label.ButtonDelete);

					confirmDeletePost();
					moreWindowDismiss();
				}
			});
		}
		moreWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.CENTER, moreWindow.getWidth(),
				moreWindow.getHeight() / 5 * 2);

	}

	private void moreWindowDismiss() {
		if (moreWindow != null) {
			moreWindow.dismiss();
		}
	}

	/**
	 * Deletion starts only from the dialog's confirm button; dismissing the dialog sends nothing.
	 */
	private void confirmDeletePost() {
		ConfirmDialog confirmDialog = new ConfirmDialog(this,
				getResources().getString(R.string.post_delete_confirm_message));
		confirmDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePost();

				// Tracking code:
				TrackingManager.getInstance().trackAction(Screen.MyPublication,
						Action.Click, Label.ButtonDeleteSelectedTag);
			}
		});
		confirmDialog.show();
	}

	/**
	 * Offline, only a toast is shown. Otherwise, on success the post store is told to delete this
	 * post, and onDeletePost closes the screen when the store's current post matches this one.
	 */
	private void deletePost() {
		if (!NetworkUtils.isConnected(this)) {
			CommonUtils.showToastNoNetworkOnSubmit(this);
		} else {
			showLoading();
            Log.d(TAG, " postID " + postData.id);

			APIManager.getInstance().deletePost(String.valueOf(postData.id), new APIResponseTask(new APICallback() {

				@Override
				public void onSuccess() {
					hideLoading();
					// It is this store event, through onDeletePost, that finishes the activity,
					// not this callback.
					ActionCreators.invoke(FluxGlobal.getInstance().postStore, "delete_post", postData);
					CommonUtils.showToast(PostDetailActivity.this, R.string.post_deleted, Toast.LENGTH_SHORT);
				}

				@Override
				public void onFail(APIException exception) {
					hideLoading();
					CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
				}
			}));
		}
	}

	/**
	 * Adds a hidden empty-state view next to the list, in the list's parent; ListView shows it
	 * when the adapter is empty. The 15dp top and bottom padding is converted to pixels for the
	 * device.
	 */
	private void setListEmptyView(ListView listView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_empty_view, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		int paddingTop = CommonUtils.dip2px(this, 15);
		view.setPadding(0, paddingTop, 0, paddingTop);
		((ViewGroup) listView.getParent()).addView(view);
		listView.setEmptyView(view);
	}

	/**
	 * A null result is ignored. Otherwise the fetched comments are appended to the held list, the
	 * adapter is pointed at it again, and the counter shows the server's total rather than the
	 * list size.
	 */
	private void updateComments(CommentList result) {
		if (result != null) {
			if (commentList == null) {
				commentList = result;
			} else {
				commentList.getDataList().addAll(result.getDataList());
			}

			commentsAdapter.setCommentList(commentList.getDataList());
			commentsAdapter.notifyDataSetChanged();
			commentNumText.setText(String.valueOf(result.getTotal()));
			this.updateCommentSeparator();
		}
	}

	/**
	 * Routes taps from every view that registered this listener. Image views pass their stored
	 * index to the viewer, tag chips open posts by tag, the place button opens the place screen,
	 * and like and follow send signed-out users to log in. Any id without a case opens the image
	 * viewer through gotoCommonActivity(0).
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_back:
				finish();
				break;
			case R.id.post_list_view_item_image_0:
			case R.id.post_list_view_item_image_1:
			case R.id.post_list_view_item_image_2:
			case R.id.post_list_view_item_image_3:
			case R.id.post_list_view_item_image_4:
			case R.id.post_list_view_item_image_5:
				// iniViews stores an Integer under this key on every image view, so the cast and
				// unboxing hold.
				goFullImage((Integer) v.getTag(R.string.id_list_image_position));
				break;

			case R.id.post_tag_text_1:
			case R.id.post_tag_text_2:
			case R.id.post_tag_text_3:
				String tagName = ((TextView) v).getText().toString();

				// Tracking code:
				TrackingManager.getInstance().trackAction(Screen.UserPost,
						Action.Click, String.format("%s_%s", Label.TextTag, tagName));

				goToPostByTag(tagName);
				break;
			case R.id.post_list_view_item_address:
				if(postData != null) {
					TrackingManager.getInstance().trackAction(Screen.UserPost,
							Action.Click, String.format("%s_%s", Label.ButtonPOIDetail, postData.id));
				}
				// Category 1 is the place screen; gotoCommonActivity toasts instead when the post
				// has no place.
				gotoCommonActivity(1);
				break;

			case R.id.post_list_view_item_like_btn:
				TrackingManager.getInstance().trackAction(Screen.UserPost,
						Action.Click, Label.ButtonLike);
				if (!UserManager.getInstance().isLogged()) {
					gotoMainActivity();
				} else {
					// Chooses like or unlike from postData's current state; the count and icon
					// change only after the store event triggers a refetch of the post.
					if(this.postData.isMyLike()) {
						this.unlikePost();
					} else {
						this.likePost();
					}
				}
				break;

			case R.id.post_list_view_item_head:
				gotoUserProfile(postData.created_by);
				break;

			case R.id.post_list_view_item_follow:
				if (!UserManager.getInstance().isLogged()) {
					gotoMainActivity();
				} else {
					// is_liked_author is the flag for whether the current user follows the author;
					// the follow success path toasts, the unfollow path does not.
					if (postData.is_liked_author) {
						unfollowUser();
					} else {
						TrackingManager.getInstance().trackAction(Screen.UserPost,
								Action.Click, Label.ButtonFollow);
						followUser();
					}
				}
				break;
			default:
				gotoCommonActivity(0);
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for home and the more item, which this method handles itself; any other
		// item goes to the superclass.
		boolean isSuccess = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				TrackingManager.getInstance().trackAction(Screen.UserPost,
						Action.Click, Label.ButtonBack);
				finish();
				break;
			case R.id.menu_more:
				// The share panel needs the post, so it opens only once the post has loaded.
				if (postData != null) {
					showSharePanel();
				}
				break;
			default:
				isSuccess = super.onOptionsItemSelected(item);
				break;
		}
		return isSuccess;
	}

	@Override
	public void finish() {
		overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
		super.finish();
	}

	/**
	 * The separator between likes and comments shows only when both exist: 3 comments with 0 likes
	 * keeps it hidden. The adapter must already exist.
	 */
	private void updateCommentSeparator() {
		if (this.commentsAdapter.getCount() > 0 && this.postData.like.total > 0) {
			this.commentSeparator.setVisibility(View.VISIBLE);
		} else {
			this.commentSeparator.setVisibility(View.GONE);
		}
	}

	/**
	 * Category 4 with "postTag" asks PostCommonActivity for the posts carrying this tag.
	 */
	private void goToPostByTag(String tagName) {
		Intent intent = new Intent(this, PostCommonActivity.class);
		intent.putExtra("category", 4);
		intent.putExtra("postTag", tagName);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_from_right, R.anim.slide_from_right);
	}

	/**
	 * Category 0 opens the image viewer at index over this post's images.
	 * putParcelableArrayListExtra needs an ArrayList, so postData.images must be one at runtime or
	 * the cast throws.
	 */
	private void goFullImage(int index) {
		Intent intent = new Intent(this, PostCommonActivity.class);
		intent.putExtra("category", 0);
		intent.putExtra("selectIndex", index);
		intent.putExtra("fromCreatePost", false);
		intent.putParcelableArrayListExtra("postImages", (ArrayList<? extends Parcelable>) this.postData.images);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
	}

	/**
	 * Following the author is a Member-type like on the author's id. On success the flag flips,
	 * the button updates, and the follow store gets the returned LikeData.
	 */
	private void followUser() {
		APIManager.getInstance().like(LikeType.Member, postData.created_by.id, new APIResponseTask(

				new APICallback() {
					@Override
					public void onSuccess(LikeData response) {
						hideLoading();
						CommonUtils.showToast(PostDetailActivity.this, R.string.alert_follow_success, Toast.LENGTH_SHORT);
						postData.is_liked_author = true;
						updateFollowButton();
						ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore,
								"add_user_to_my_follows", response);
					}

					@Override
					public void onFail(APIException exception) {
						hideLoading();
						CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
					}
				}));
	}

	/**
	 * Unliking returns no data, so a LikeData naming the current user, the author's id and the
	 * author is built by hand for the follow store to remove.
	 */
	private void unfollowUser() {
		APIManager.getInstance().unlike(LikeType.Member, postData.created_by.id, new APIResponseTask(

				new APICallback() {
					@Override
					public void onSuccess() {
						hideLoading();
						postData.is_liked_author = false;
						updateFollowButton();
						LikeData response = new LikeData();
						response.userId = HeHaManager.getInstance().userId;
						response.objectId = postData.created_by.id;
						response.user = postData.created_by;
						ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore,
								"remove_user_from_my_follows", response);
					}

					@Override
					public void onFail(APIException exception) {
						hideLoading();
						CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
					}
				}));
	}

	/**
	 * Category 0 opens the image viewer at selectIndex; 1 opens the place screen with the place
	 * parcelled, or toasts when there is none. Any other value starts nothing.
	 */
	private void gotoCommonActivity(int category) {
		Intent intent = new Intent(this, PostCommonActivity.class);
		intent.putExtra("category", category);

		if (category == 0) {
			intent.putExtra("selectIndex", this.selectIndex);
			intent.putParcelableArrayListExtra("postImages", (ArrayList<? extends Parcelable>) this.postData.images);
			intent.putExtra("fromCreatePost", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
		} else if (category == 1) {
			if (this.postData.place != null) {
				intent.putExtra("poiData", this.postData.place);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
			} else {
				CommonUtils.showToast(this, R.string.alert_place_required, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Offline, only a toast. Otherwise the full like list for this post replaces postData.like and
	 * the names are drawn again; the count text is not changed here.
	 */
	private void getAllLikes() {

		if (!NetworkUtils.isConnected(this)) {
			CommonUtils.showToastNoNetworkOnLoadData(this);
		} else {

			// call the API to get the like data of current post
			APIManager.getInstance().getLikesWithTypes(LikeType.Post, String.valueOf(this.postData.id), true,
					new APIResponseTask(

							new APICallback() {
								@Override
								public void onSuccess(LikeList response) {
									// update local post cache
									postData.like = response;
									updateLikeText();
								}

								@Override
								public void onFail(APIException exception) {
									CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
								}
							}));
		}

	}

	/**
	 * The like animation plays before the request, so it shows even when the request later fails.
	 * Success goes through the post store, whose like_post event makes onLikePost refetch this
	 * post.
	 */
	private void likePost() {

		if (!NetworkUtils.isConnected(this)) {
			CommonUtils.showToastNoNetworkOnSubmit(this);
		} else {
			showLikeAnimation();

			// like post
			APIManager.getInstance().like(LikeType.Post, String.valueOf(this.postData.id), new APIResponseTask(

					new APICallback() {
						@Override
						public void onSuccess(LikeData response) {
							ActionCreators.invoke(FluxGlobal.getInstance().postStore, "like_post", postData, response);
						}

						@Override
						public void onFail(APIException exception) {
							CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
						}
					}));
		}
	}

	/**
	 * Like likePost but without the animation; success raises unlike_post, which makes
	 * onUnlikePost refetch this post.
	 */
	private void unlikePost() {
		if (!NetworkUtils.isConnected(this)) {
			CommonUtils.showToastNoNetworkOnSubmit(this);
		} else {
			APIManager.getInstance().unlike(LikeType.Post, String.valueOf(postData.id), new APIResponseTask(

					new APICallback() {
						@Override
						public void onSuccess() {
							ActionCreators.invoke(FluxGlobal.getInstance().postStore, "unlike_post", postData);
						}

						@Override
						public void onFail(APIException exception) {
							CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
						}
					}));
		}
	}

	/**
	 * Loads the post and binds the whole screen again. When offline, the loading dialog is closed
	 * again.
	 */
	private void getCurrentPost(int postID, boolean isShowLoading) {

		// The dialog is skipped for store-triggered refetches, which pass false.
		if (isShowLoading) {
			showLoading();
		}

		// Offline closes any dialog just opened and leaves the screen as it was; on the first load
		// that means nothing is bound.
		if (!NetworkUtils.isConnected(this)) {
			hideLoading();
			CommonUtils.showToastNoNetworkOnLoadData(this);
		} else {
			APIManager.getInstance().getPostById(String.valueOf(postID), new APIResponseTask(

					new APICallback() {
						@Override
						public void onSuccess(PostData response) {
							// The fetched post replaces postData, ownership is worked out again,
							// and the share model is rebuilt so sharing uses this copy; binding
							// then runs and the dialog closes once comments load.
							postData = response;
							isMyPost = postData.created_by.id.equals(UserManager.getInstance().getUserId());
							mPostDetailShareModel = new PostDetailShareModel(PostDetailActivity.this, postData, mSharePostHelper);

							iniDataAndView();
						}

						@Override
						public void onFail(APIException exception) {
							hideLoading();
							CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
						}
					}));
		}
	}

	/**
	 * Uses postData's id when loaded, else postId. The offset is the number of comments already
	 * held, so with 20 held the request starts at offset 20. Offline closes the loading dialog and
	 * only toasts.
	 */
	private void getPostComments() {
		if (!NetworkUtils.isConnected(this)) {
			this.hideLoading();
			CommonUtils.showToastNoNetworkOnLoadData(this);
		} else {

			int id = postId;
			if (postData != null) {
				id = postData.id;
			}

			int offset = commentList == null ? 0 : commentList.getDataList().size();

			APIManager.getInstance().getPostComments(String.valueOf(id), offset, 0, new APIResponseTask(

					new APICallback() {
						@Override
						public void onSuccess(CommentList response) {
							hideLoading();
							updateComments(response);
						}

						@Override
						public void onFail(APIException exception) {
							hideLoading();
							CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
						}
					}));
		}
	}

	/**
	 * The busy flag and dialog are set before the request and cleared on both success and failure.
	 * On success the box is emptied, the comment and the total are added to commentList, and
	 * create_comment lets onCreateComment refresh the list and counter.
	 */
	private void createPostComment(String comment) {
		if (!NetworkUtils.isConnected(this)) {
			CommonUtils.showToastNoNetworkOnSubmit(this);
		} else {

			showLoading();
			isSubmittingComment = true;

			APIManager.getInstance().CreatePostComment(String.valueOf(postData.id), comment, new APIResponseTask(

					new APICallback() {
						@Override
						public void onSuccess(CommentData response) {
							hideLoading();
							isSubmittingComment = false;
							contentEdit.getText().clear();
							commentList.addCommentData(response);
							commentList.addTotal();

							// update local post cache
							ActionCreators.invoke(FluxGlobal.getInstance().postStore, "create_comment", postData);

							CommonUtils.showToast(PostDetailActivity.this, R.string.post_comment_submit_success,
									Toast.LENGTH_SHORT);
						}

						@Override
						public void onFail(APIException exception) {
							hideLoading();
							isSubmittingComment = false;
							CommonUtils.showToast(PostDetailActivity.this, exception.getLocalizedMessage());
						}
					}));
		}
	}

	/**
	 * Signed-out users go to log in. The text is trimmed first, so whitespace-only input only
	 * shows the empty-content toast.
	 */
	private void submitComment() {
		// Tracking code:
		TrackingManager.getInstance().trackAction(Screen.UserPost,
				Action.Click, Label.ButtonSubmitComment);
		if (!UserManager.getInstance().isLogged()) {
			gotoMainActivity();
		} else {
			String content = contentEdit.getText().toString().trim();
			if (content.isEmpty()) {
				CommonUtils.showToast(this, R.string.post_comment_content_empty, Toast.LENGTH_SHORT);
			} else {
				createPostComment(content);
			}
		}
	}

	/**
	 * A null user or id records the tap and toasts; otherwise categoryTag 3 opens
	 * UserCommonActivity on that user, passing its name, id and follow flag.
	 */
	private void gotoUserProfile(UserData userData) {
		if (userData != null && userData.id != null) {

			// Tracking code:
			TrackingManager.getInstance().trackAction(Screen.UserPost,
					Action.Click, String.format("%s_%s", Label.ButtonUser, userData.id));

			Intent intent = new Intent(this, UserCommonActivity.class);
			intent.putExtra("categoryTag", 3);
			intent.putExtra("userName", userData.username);
			intent.putExtra("userID", userData.id);
			intent.putExtra("isLike", userData.is_follow);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
		} else {
			// Tracking code:
			TrackingManager.getInstance().trackAction(Screen.UserPost,
					Action.Click, Label.ButtonUser);
			CommonUtils.showToast(this, R.string.alert_user_id_required, Toast.LENGTH_LONG);
		}
	}

	/**
	 * The post-store listeners cast the event to ActionEvent and its target to PostData; they rely
	 * on the store sending that shape for like_post, unlike_post and create_comment.
	 */
	private EventListener onLikePost = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// A like of another post, or before this screen has its post, leaves it as it is.
			PostData target = (PostData) ((ActionEvent) event).getTarget();
			if (postData == null || target.id != postData.id) {
				return;
			}
			// Fetches the post again without the loading dialog, to pick up the server's like
			// state.
			PostDetailActivity.this.getCurrentPost(PostDetailActivity.this.postData.id, false);
		}
	};

	/**
	 * Mirrors onLikePost: refetches without the dialog only when the unliked post is the one
	 * shown.
	 */
	private EventListener onUnlikePost = new EventListener() {
		@Override
		public void onEvent(Event event) {
			PostData target = (PostData) ((ActionEvent) event).getTarget();
			if (postData == null || target.id != postData.id) {
				return;
			}
			PostDetailActivity.this.getCurrentPost(PostDetailActivity.this.postData.id, false);
		}
	};

	private EventListener onDeletePost = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Only the deletion of this screen's own post closes it.
			if (postData != null && FluxGlobal.getInstance().postStore.getIndexData().id == postData.id) {
				PostDetailActivity.this.finish();
			}
		}
	};

	private EventListener onCreateComment = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// A comment on another post leaves this screen as it is.
			PostData target = (PostData) ((ActionEvent) event).getTarget();
			if (postData == null || target.id != postData.id) {
				return;
			}
			// commentList was already updated by createPostComment, so pointing the adapter at it
			// again shows the new comment. The event's post then replaces postData, and the
			// counter comes from that copy.
			commentsAdapter.setCommentList(commentList.getDataList());
			commentsAdapter.notifyDataSetChanged();
			postData = target;
			commentNumText.setText(String.valueOf(postData.total_comments));
		}
	};

	private EventListener onNewMessage = new EventListener() {
		@Override
		public void onEvent(Event event) {
			PostMessageEvent postEvent = (PostMessageEvent) event;
			// Only messages about this same post cause it to be bound again. Messages that arrive
			// before postData is loaded are ignored.
			if (postEvent != null && postEvent.getPostData() != null && postData != null
					&& postEvent.getPostData().id == postData.id) {
				postData = postEvent.getPostData();
				iniDataAndView();
			}

			Log.d(TAG, "onNewMessage");
		}
	};

	/**
	 * Each listener here is removed under the same event name in removeFluxEvents; the two methods
	 * must stay in step or a listener outlives the activity.
	 */
	private void addFluxEvents() {
		FluxGlobal.getInstance().postStore.addEventListener("like_post", onLikePost);
		FluxGlobal.getInstance().postStore.addEventListener("unlike_post", onUnlikePost);
		FluxGlobal.getInstance().postStore.addEventListener("delete_post", onDeletePost);
		FluxGlobal.getInstance().postStore.addEventListener("create_comment", onCreateComment);

		FluxGlobal.getInstance().messageStore.addEventListener("new_message", onNewMessage);
	}

	private void removeFluxEvents() {
		FluxGlobal.getInstance().postStore.removeEventListener("like_post", onLikePost);
		FluxGlobal.getInstance().postStore.removeEventListener("unlike_post", onUnlikePost);
		FluxGlobal.getInstance().postStore.removeEventListener("delete_post", onDeletePost);
		FluxGlobal.getInstance().postStore.removeEventListener("create_comment", onCreateComment);

		FluxGlobal.getInstance().messageStore.removeEventListener("new_message", onNewMessage);
	}

	
	private CommentData createCommentData(String content){
		CommentData data = new CommentData();
		data.setContent(content);
		data.setCreated_at(new Date().toString());
		data.setPostId(postData.id);
		return data;
	}
	
	private void checkCommentLength (Editable s) {
		if (s.length() > 0 && s.length() > 5000) {
			int selEndIndex = Selection.getSelectionEnd(s);
			String str = s.toString();
			getTagString(str);
			contentEdit.setText(customTagString);

			Editable editable = contentEdit.getText();
			int len = editable.length();

			if (selEndIndex > len) {
				selEndIndex = editable.length();
			}

			Selection.setSelection(editable, selEndIndex);
		}
	}
	
	private void getTagString (String tagString) {
		String resultString = tagString.substring(0,tagString.length() - 1);
		if (resultString.length() > 5000) {
			getTagString(resultString);
		} else {
			customTagString = resultString;
		}
	}

	/**
	 * Opens MainActivity with isGotoLogin set; this screen is not finished, so back returns here.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("isGotoLogin", true);
		startActivity(intent);
	}

	/**
	 * The dialog is created on the first like and shown again on later ones.
	 */
	private void showLikeAnimation() {
		if (animationDialog == null) {
			animationDialog = new LikeAnimationDialog(this);
		}
		animationDialog.show();
	}

	/**
	 * Creates the dialog on first use and reuses it for every later load.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog exists or it is already closed, so every callback can call it
	 * whether or not a dialog was opened.
	 */
	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the more item that onOptionsItemSelected answers with the share panel.
		getMenuInflater().inflate(R.menu.menu_more, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Needs a loaded post, since the share model and postId come from it. Shows share targets plus
	 * either delete or report by ownership, sends each of the four share types to the share model,
	 * and closes the panel after any pick.
	 */
	private void showSharePanel () {
		// Takes the share listener back from a screen opened since, such as a tag's posts.
		mSharePostHelper.setSocialManagerListener(this);

		// Tracking code:
		TrackingManager.getInstance().trackAction(Screen.UserPost,
				Action.Click, Label.ButtonShare);

		ShareUtils shareUtils = ShareUtils.get();
		// Owners see delete and no report; everyone else sees report and no delete.
		shareUtils.setReportSpamVisible(!isMyPost);
		shareUtils.setDelPostVisible(isMyPost);

		shareWindow = shareUtils.showShareWindow(this, new ShareUtils.OnShareClickListener() {
			@Override
			public void onShareItemClicked(ShareUtils.ShareType type) {
				switch (type) {
					case Weibo:
						// Tracking code:
						TrackingManager.getInstance().trackAction(Screen.UserPost,Action.Click,
								Label.ButtonWeiboShare);
						mPostDetailShareModel.shareToWeiBo();
						break;

					case Wechat:

						// Tracking code:
						TrackingManager.getInstance().trackAction(Screen.UserPost,Action.Click,
								Label.ButtonWeChatShare);

						mPostDetailShareModel.shareToWeChat(ShareData.WeChatShareData.Channel.WXSceneSession);
						break;

					case WeChatFriendCircle:

						// Tracking code:
						TrackingManager.getInstance().trackAction(Screen.UserPost,Action.Click,
								Label.ButtonWeChatPulish);

						mPostDetailShareModel.shareToWeChat(ShareData.WeChatShareData.Channel.WXSceneTimeline);
						break;

					case QQ:

						// Tracking code:
						TrackingManager.getInstance().trackAction(Screen.UserPost,Action.Click,
								Label.ButtonQQShare);

						mPostDetailShareModel.shareToQQ();
						break;

					default:
						break;
				}

				// The panel closes after any item, including types with no case above.
				shareWindow.dismiss();
			}
		});

		// While the report request runs the loading dialog shows; success closes the panel and
		// shows a confirmation dialog, failure closes it and shows a toast. The post reported is
		// postId.
		shareUtils.setOnReportSpamClick(new ShareUtils.OnReportSpamListener() {
			@Override
			public void onStart() {
				showLoading();
				TrackingManager.getInstance().trackAction(Screen.UserPost,
						Action.Click,Label.ButtonComplaint);
			}

			@Override
			public void onSuccess() {
				hideLoading();
				shareWindow.dismiss();

				ConfirmDialog confirmDialog = new ConfirmDialog(PostDetailActivity.this,
						PostDetailActivity.this.getResources().getString(R.string.report_spam_success),false);
				confirmDialog.show();

			}

			@Override
			public void onFail(APIException e) {

				hideLoading();
				shareWindow.dismiss();
				Toast.makeText(PostDetailActivity.this,
						PostDetailActivity.this.getResources().getString(R.string.report_spam_failure),
						Toast.LENGTH_SHORT).show();
			}
		}, postId);

		shareUtils.setOnDelPostButtonListener(new ShareUtils.OnDelPostButtonListener() {
			@Override
			public void onDelPostButtonClick() {

				// Tracking code:
				TrackingManager.getInstance().trackAction(Screen.UserPost,
						Action.Click,Label.ButtonExtra);

				// Delete opens the popup whose button asks for confirmation before deleting.
				showMoreWindow();
				shareWindow.dismiss();
			}
		});

		shareWindow.showAtLocation((View) findViewById(R.id.root_view), Gravity.BOTTOM,
				shareWindow.getWidth(), shareWindow.getHeight());
	}

	private void initShareModel () {
		// Registered on each onCreate and released in onDestroy.
		mSharePostHelper = SharePostHelper.register(this);
		// Holds postData as it was when the activity was created; on the fetch-by-id and deep-link
		// paths getCurrentPost builds it again with the loaded post.
		mPostDetailShareModel = new PostDetailShareModel(this,postData,mSharePostHelper);
	}

	/**
	 * Sign-in and share results are not acted on by this screen.
	 */
	@Override
	public void onAuthComplete(Provider provider, boolean isSuccess, boolean isFirstLogin) {

	}

	@Override
	public void onShareComplete(Provider provider, boolean isSuccess, String errorString) {

	}
}
