/*
 * Binds a list of posts to list-view rows and handles what each row lets the user do. getView
 * reuses one ViewHolder per row view, then fills the author header, place button, post text, like
 * summary and image grid, with the layout chosen by the category field: main page, place detail or
 * a user's own posts. Like, unlike and delete requests go through APIManager wrapped in an
 * APIResponseTask; on success the change is sent to the shared post store through
 * ActionCreators.invoke. The popup, like animation and loading dialogs are created on first use
 * and reused after that.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.activity.PostDetailActivity;
import com.pelraro.qs.activity.UserCommonActivity;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LikeAnimationDialog;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;

public class UserPostsAdapter extends BaseListViewAdapter {
    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must refresh
     * the view after changing it.
     */
    public void setPostList(PostList list) {
        this.postList = list;
    }
    private PostList postList;
    /**
     * The category picks which header parts are shown, where the time appears, whether the place
     * button is shown, and which screen name tracking events use.
     */
    public void setCategory(PostCategory category) {
        this.category = category;
    }
    /**
     * Defaults to MainPage until setCategory is called.
     */
    private PostCategory category = PostCategory.MainPage;
    public enum PostCategory {
        UserPost ,
        POIDetail ,
        MainPage ,
    }
    private static final String TAG = "UserPostsAdapter";
    /**
     * When true the row button toggles like and unlike; when false the same button opens the more
     * popup, which offers delete.
     */
    private boolean isShowLikeBtn = true;
    public void setIsShowLikeBtn(boolean isShowLikeBtn) {
        this.isShowLikeBtn = isShowLikeBtn;
    }

    @Override
    public int getCount() {
        // Returns 0 while no list is set, so getView is never asked for a row before setPostList
        // supplies data.
        return postList == null ? 0 : postList.data.size() ;
    }

    @Override
    public Object getItem(int position) {
        // Rows never go through this method; getView reads postList.data by position directly.
        return null;
    }
    /**
     * The popup and the delete button inside it are built once in showMoreWindow and kept for
     * later calls.
     */
    private PopupWindow moreWindow;
    private Button deleteBtn;
    /**
     * Both dialogs are created on first use and reused on every later show.
     */
    private LikeAnimationDialog animationDialog;
    private LoadingDialog loadingDialog;
    public UserPostsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view is inflated only when no recycled view is given; its holder is stored as the
        // view tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.user_posts_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.post_list_view_item_time);
            viewHolder.footerTimeText = (TextView) convertView
                    .findViewById(R.id.post_list_view_item_footer_time);
            viewHolder.headImage = (CircleImageView) convertView
                    .findViewById(R.id.post_list_view_item_head);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.post_list_view_item_name);
            viewHolder.imageView1 = (ImageView)convertView.findViewById(R.id.post_list_view_item_image_1);
            viewHolder.imageView2 = (ImageView)convertView.findViewById(R.id.post_list_view_item_image_2);
            viewHolder.imageView3 = (ImageView)convertView.findViewById(R.id.post_list_view_item_image_3);
            viewHolder.imageView4 = (ImageView)convertView.findViewById(R.id.post_list_view_item_image_4);
            viewHolder.imageView5 = (ImageView)convertView.findViewById(R.id.post_list_view_item_image_5);
            viewHolder.addressBtn = (Button)convertView.findViewById(R.id.post_list_view_item_address);
            viewHolder.moreImageLayout = convertView.findViewById(R.id.post_list_view_item_more_image_layout);
            viewHolder.imageLayout = (LinearLayout)convertView.findViewById(R.id.post_list_view_item_image_layout);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.post_list_view_item_detail);
            viewHolder.likeImage1 = (CircleImageView) convertView.findViewById(R.id.post_list_view_item_like_1);
            viewHolder.likeImage2 = (CircleImageView) convertView.findViewById(R.id.post_list_view_item_like_2);
            viewHolder.likeText = (TextView) convertView.findViewById(R.id.post_list_view_item_like_text);
            viewHolder.likeBtn = (ImageButton) convertView.findViewById(R.id.post_list_view_item_like_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position stays within postList.data because getCount returns that list's size.
        final PostData data = postList.data.get(position);
        if (data != null) {
            // Main page and place detail rows show the author's avatar and name, with the time at
            // the top; clicking the avatar opens that author's profile.
            if (category == PostCategory.MainPage || category == PostCategory.POIDetail) {
                viewHolder.headImage.setVisibility(View.VISIBLE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setText(data.getCreateDateDescription());
                viewHolder.footerTimeText.setVisibility(View.GONE);
                ImageLoaderUtils.displayImage(data.created_by.profile_img,viewHolder.headImage,R.mipmap.user_head_default);
                viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoUserProfile(data.created_by);
                    }
                });
                viewHolder.nameText.setText(data.created_by.username);
                // Sets a 10 dp left margin and a 15 dp right margin on the place button.
                setPoiBtnParams(viewHolder.addressBtn, 15);
            }
            else if (category == PostCategory.UserPost) {
                // User post rows hide the author header and top time, show the time in the footer
                // instead, and give the image area side and bottom margins.
                setImageLayoutParams(viewHolder.imageLayout);
                viewHolder.headImage.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.GONE);
                viewHolder.footerTimeText.setText(data.getCreateDateDescription());
            }

            // Place detail rows hide the place button, since the screen already shows that place.
            if (category == PostCategory.POIDetail) {
                viewHolder.addressBtn.setVisibility(View.GONE);
            }
            else {
                if (data.place != null) {
                    // The place name is trimmed and given one leading space. Without a place the
                    // label is empty, and a click passes null to gotoPoiDetail, which then shows a
                    // toast.
                    viewHolder.addressBtn.setText(" " + data.place.name.trim());
                }
                else {
                    viewHolder.addressBtn.setText("");
                }
                viewHolder.addressBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonPOIDetail, data.id);
                        gotoPoiDetail(data.place);
                    }
                });
            }
            viewHolder.detailText.setText(data.content);
            if (isShowLikeBtn) {
                if (data.isMyLike()) {
                    viewHolder.likeBtn.setImageResource(R.mipmap.already_like_background);
                }
                else {
                    viewHolder.likeBtn.setImageResource(R.mipmap.like_background);
                }
                // Copied into a final local so the click listener can reach this row's button.
                final ViewHolder holder = viewHolder;
                viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonLike, data.id);
                        // When no user is logged in, the current activity is finished and
                        // MainActivity is opened with the isGotoLogin flag.
                        if (!UserManager.getInstance().isLogged()) {
                            ((Activity)mContext).finish();
                            gotoMainActivity();
                        }
                        else {
                            // isMyLike is read at click time, so the direction follows the post's
                            // state when the button is tapped, not when the row was bound.
                            if (data.isMyLike()) {
                                unlikePost(holder.likeBtn, data);
                            } else {
                                likePost(holder.likeBtn, data);
                            }
                        }
                    }
                });
            }
            else {
                // In this mode the button shows the more icon and opens the delete popup for this
                // post.
                viewHolder.likeBtn.setImageResource(R.drawable.btn_post_more_select);
                viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingManager.getInstance().trackAction(Screen.UserPost,
                                Action.Click, Label.ButtonMore);
                        showMoreWindow(data);
                    }
                });
            }
            // likeSize counts the entries in data.like.likes and is 0 when like or likes is null.
            // It is the length of the returned list, not data.like.total.
            int likeSize = 0;
            if (data.like != null) {
                if (data.like.likes != null) {
                    likeSize = data.like.likes.size();
                } else {
                    likeSize = 0;
                }
            } else {
                likeSize = 0;
            }
            // Only the first two entries are shown, and an entry with a null user is skipped. For
            // example, two entries whose first user is null fall into the one-like view with the
            // second user.
            switch (likeSize) {
                case 0:
                    noLikesView(viewHolder);
                    break;
                case 1:
                    if (data.like.likes.get(0).user != null) {
                        oneLikesView(viewHolder, data.like.likes.get(0).user);
                    }
                    else {
                        noLikesView(viewHolder);
                    }
                    break;
                case 2:
                    if (data.like.likes.get(0).user == null &&
                            data.like.likes.get(1).user == null) {
                        noLikesView(viewHolder);
                    }
                    else if(data.like.likes.get(0).user != null &&
                            data.like.likes.get(1).user == null) {
                        oneLikesView(viewHolder, data.like.likes.get(0).user);
                    }
                    else if(data.like.likes.get(1).user != null &&
                            data.like.likes.get(0).user == null) {
                        oneLikesView(viewHolder, data.like.likes.get(1).user);
                    }
                    else {
                        viewHolder.likeImage1.setVisibility(View.VISIBLE);
                        viewHolder.likeImage2.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayImage(data.like.likes.get(0).user.profile_img, viewHolder.likeImage1, R.mipmap.user_head_default);
                        ImageLoaderUtils.displayImage(data.like.likes.get(1).user.profile_img, viewHolder.likeImage2, R.mipmap.user_head_default);
                        // Both names go through getUserNameText, so the logged-in user's own name
                        // is replaced by the self string.
                        viewHolder.likeText.setText(String.format(mContext.getResources()
                                .getString(R.string.description_two_likes), getUserNameText(data.like.likes.get(0).user),
                                getUserNameText(data.like.likes.get(1).user)));
                    }
                    break;
                // Three or more entries use the same two avatars, and the text also gets the count
                // of remaining likes. For example, data.like.total of 7 passes 5 as the third
                // format argument.
                default:
                    if (data.like.likes.get(0).user == null &&
                            data.like.likes.get(1).user == null) {
                        noLikesView(viewHolder);
                    }
                    else if(data.like.likes.get(0).user != null &&
                            data.like.likes.get(1).user == null) {
                        oneLikesView(viewHolder, data.like.likes.get(0).user);
                    }
                    else if(data.like.likes.get(0).user == null &&
                            data.like.likes.get(1).user != null) {
                        oneLikesView(viewHolder, data.like.likes.get(1).user);
                    }
                    else {
                        viewHolder.likeImage1.setVisibility(View.VISIBLE);
                        viewHolder.likeImage2.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayImage(data.like.likes.get(0).user.profile_img, viewHolder.likeImage1, R.mipmap.user_head_default);
                        ImageLoaderUtils.displayImage(data.like.likes.get(1).user.profile_img, viewHolder.likeImage2, R.mipmap.user_head_default);
                        viewHolder.likeText.setText(String.format(mContext.getResources()
                                .getString(R.string.description_more_likes), getUserNameText(data.like.likes.get(0).user),
                                getUserNameText(data.like.likes.get(1).user), data.like.total - 2));
                    }
                    break;
            }
            // An avatar click listener is attached only when that entry exists and has a user;
            // gotoUserProfile then opens that liker's profile.
            if (likeSize >= 1) {
                if (data.like.likes.get(0).user != null) {
                    viewHolder.likeImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoUserProfile(data.like.likes.get(0).user);
                        }
                    });
                }
            }
            if (likeSize >= 2) {
                if (data.like.likes.get(1).user != null) {
                    viewHolder.likeImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoUserProfile(data.like.likes.get(1).user);
                        }
                    });
                }
            }
            // Picks the image grid by image count; nothing here changes when images is null.
            if (data.images != null) {
                switch (data.images.size()) {
                    case 0:
                        // With no images, imageView1 shows the loading placeholder with top
                        // corners and the side column is hidden.
                        viewHolder.imageView1.setVisibility(View.VISIBLE);
                        viewHolder.imageView2.setVisibility(View.GONE);
                        viewHolder.imageView1.setBackgroundResource(R.drawable.layout_top_corner);
                        viewHolder.moreImageLayout.setVisibility(View.GONE);
                        viewHolder.imageView1.setImageResource(R.mipmap.image_loading);
                        break;
                    case 1:
                        // One image fills imageView1 alone with top corners.
                        viewHolder.imageView1.setVisibility(View.VISIBLE);
                        viewHolder.imageView2.setVisibility(View.GONE);
                        viewHolder.imageView1.setBackgroundResource(R.drawable.layout_top_corner);
                        viewHolder.moreImageLayout.setVisibility(View.GONE);
                        ImageLoaderUtils.displayImage(data.images.get(0).path, viewHolder.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        break;
                    case 2:
                        // Two images sit side by side in imageView1 and imageView2, with left and
                        // right corner backgrounds.
                        viewHolder.imageView1.setVisibility(View.VISIBLE);
                        viewHolder.imageView2.setVisibility(View.VISIBLE);
                        viewHolder.imageView1.setBackgroundResource(R.drawable.layout_left_corner);
                        viewHolder.imageView2.setBackgroundResource(R.drawable.layout_right_corner);
                        viewHolder.moreImageLayout.setVisibility(View.GONE);
                        ImageLoaderUtils.displayImage(data.images.get(0).path, viewHolder.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        ImageLoaderUtils.displayImage(data.images.get(1).path, viewHolder.imageView2, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        break;
                    case 3:
                        // Three images show the side column at 100 dp wide, full height, with a 2
                        // dp left margin. The second and third images go into imageView3 and
                        // imageView4, and imageView2 and imageView5 are hidden.
                        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 100), LinearLayout.LayoutParams.MATCH_PARENT);
                        viewHolder.moreImageLayout.setVisibility(View.VISIBLE);
                        params_1.setMargins(CommonUtils.dip2px(mContext, 2), 0, 0, 0);
                        viewHolder.moreImageLayout.setLayoutParams(params_1);
                        viewHolder.imageView1.setVisibility(View.VISIBLE);
                        viewHolder.imageView2.setVisibility(View.GONE);
                        viewHolder.imageView3.setVisibility(View.VISIBLE);
                        viewHolder.imageView4.setVisibility(View.VISIBLE);
                        viewHolder.imageView5.setVisibility(View.GONE);
                        viewHolder.imageView1.setBackgroundResource(R.drawable.layout_left_corner);
                        viewHolder.imageView3.setBackgroundResource(R.drawable.layout_right_corner);
                        ImageLoaderUtils.displayImage(data.images.get(0).path, viewHolder.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        ImageLoaderUtils.displayImage(data.images.get(1).path, viewHolder.imageView3, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        ImageLoaderUtils.displayImage(data.images.get(2).path, viewHolder.imageView4, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        break;
                    default:
                        // Four or more images narrow the side column to 80 dp and add imageView5.
                        // Only the first four images are displayed; for example, six images still
                        // show images 0 to 3.
                        LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 80), LinearLayout.LayoutParams.MATCH_PARENT);
                        viewHolder.moreImageLayout.setVisibility(View.VISIBLE);
                        params_2.setMargins(CommonUtils.dip2px(mContext, 2), 0, 0, 0);
                        viewHolder.moreImageLayout.setLayoutParams(params_2);
                        viewHolder.imageView1.setVisibility(View.VISIBLE);
                        viewHolder.imageView2.setVisibility(View.GONE);
                        viewHolder.imageView3.setVisibility(View.VISIBLE);
                        viewHolder.imageView4.setVisibility(View.VISIBLE);
                        viewHolder.imageView5.setVisibility(View.VISIBLE);
                        viewHolder.imageView1.setBackgroundResource(R.drawable.layout_left_corner);
                        viewHolder.imageView3.setBackgroundResource(R.drawable.layout_right_corner);
                        ImageLoaderUtils.displayImage(data.images.get(0).path, viewHolder.imageView1, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        ImageLoaderUtils.displayImage(data.images.get(1).path, viewHolder.imageView3, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        ImageLoaderUtils.displayImage(data.images.get(2).path, viewHolder.imageView4, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        ImageLoaderUtils.displayImage(data.images.get(3).path, viewHolder.imageView5, ScaleType.FIT_XY, ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                        break;
                }
            }
        }
        // The listener is set on every bind, so a recycled row opens the post it now shows. The
        // null check matters because the binding above is skipped for a null entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    gotoPostDetail(data);
                }
            }
        });
        return convertView;
    }

    /**
     * Hides both avatars and shows the prompt text.
     */
    private void noLikesView(ViewHolder viewHolder) {
        viewHolder.likeImage1.setVisibility(View.GONE);
        viewHolder.likeImage2.setVisibility(View.GONE);
        viewHolder.likeText.setText(mContext.getResources().getString(R.string.give_a_like));
    }

    /**
     * Shows one avatar and the one-like text. The caller must pass a non-null user, because
     * profile_img and username are read directly.
     */
    private void oneLikesView(ViewHolder viewHolder, UserData user) {
        viewHolder.likeImage1.setVisibility(View.VISIBLE);
        viewHolder.likeImage2.setVisibility(View.GONE);
        ImageLoaderUtils.displayImage(user.profile_img, viewHolder.likeImage1, R.mipmap.user_head_default);
        viewHolder.likeText.setText(String.format(mContext.getResources()
                .getString(R.string.one_like), getUserNameText(user)));
    }

    /**
     * Returns the user's name, or the self string when a user is logged in and getUserId equals
     * user.id. equals is called on getUserId's result.
     */
    private String getUserNameText(UserData user) {
        String likeString = user.username;
        if (UserManager.getInstance().isLogged()) {
            if (UserManager.getInstance().getUserId().equals(user.id)) {
                likeString = mContext.getResources().getString(R.string.like_user_self);
            }
        }
        return  likeString;
    }

    /**
     * Stops with a no-network toast before any request is sent. Otherwise the like animation
     * starts at once, without waiting for the server.
     */
    private void likePost(final ImageButton button, final PostData post) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        showLikeAnimation();
        APIManager.getInstance().like(LikeType.Post,
                String.valueOf(post.id),
                new APIResponseTask(new APICallback() {
                    @Override
                    public void onSuccess(com.pelraro.qs.data.LikeData like) {
                        // The icon changes only after the server confirms. The "like_post" action
                        // passes the post to the post store so its like state can be updated
                        // there.
                        button.setImageResource(R.mipmap.already_like_background);
                        ActionCreators.invoke(FluxGlobal.getInstance().postStore, "like_post", post);
                    }

                    @Override
                    public void onFail(APIException e) {
                        // On failure the icon is left as it was and the exception's localized
                        // message is shown.
                        CommonUtils.showToast(mContext, e.getLocalizedMessage());
                    }
                }));
    }

    /**
     * Works like likePost without the animation; on success it resets the icon and sends
     * "unlike_post" to the post store.
     */
    private void unlikePost(final ImageButton button, final PostData post) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        APIManager.getInstance().unlike(LikeType.Post,
                String.valueOf(post.id),
                new APIResponseTask(new APICallback() {
                    @Override
                    public void onSuccess() {
                        button.setImageResource(R.mipmap.like_background);
                        ActionCreators.invoke(FluxGlobal.getInstance().postStore, "unlike_post", post);
                    }

                    @Override
                    public void onFail(APIException e) {
                        CommonUtils.showToast(mContext, e.getLocalizedMessage());
                    }
                }));
    }

    /**
     * Logs the click, then passes the whole PostData under "postData". mContext is cast to
     * Activity for the slide transition, so the adapter needs an Activity context.
     */
    private void gotoPostDetail(PostData data) {
        TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonComment, data.id);
        Intent intent = new Intent(mContext, PostDetailActivity.class);
        intent.putExtra("postData", data);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right,
                R.anim.fade_out);
    }
    /**
     * Opens the place screen with category extra 1 and the place under "poiData". A null place
     * shows a long toast instead.
     */
    private void gotoPoiDetail(POIData data) {
        if (data != null) {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonPOIDetail, data.id);
            Intent intent = new Intent(mContext, PostCommonActivity.class);
            intent.putExtra("category", 1);
            intent.putExtra("poiData", data);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right,
                    R.anim.fade_out);
        } else {
            CommonUtils.showToast(mContext, R.string.alert_place_required, Toast.LENGTH_LONG);
        }
    }
    /**
     * Needs a user with a non-null id; otherwise a long toast is shown. The profile screen gets
     * categoryTag 3, the username, the id and is_follow under "isLike".
     */
    private void gotoUserProfile(UserData data) {
        if (data != null && data.id != null) {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonPOICategory, data.id);
            Intent intent = new Intent(mContext, UserCommonActivity.class);
            intent.putExtra("categoryTag", 3);
            intent.putExtra("userName", data.username);
            intent.putExtra("userID", data.id);
            intent.putExtra("isLike", data.is_follow);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right,
                    R.anim.fade_out);
        } else {
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, Toast.LENGTH_LONG);
        }
    }

    /**
     * The isGotoLogin extra is set so MainActivity is opened with that flag.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isGotoLogin", true);
        mContext.startActivity(intent);
    }

    /**
     * Replaces the image layout's params with FrameLayout params: full width and height, 10 dp
     * left and right margins, 5 dp bottom margin.
     */
    private void setImageLayoutParams(LinearLayout imageLayout) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(CommonUtils.dip2px(mContext, 10), 0, CommonUtils.dip2px(mContext, 10), CommonUtils.dip2px(mContext, 5));
        imageLayout.setLayoutParams(params);
    }
    /**
     * Edits the button's existing params in place. The cast requires them to be RelativeLayout
     * params; the left margin is 10 dp and the right margin is the given dp value.
     */
    private void setPoiBtnParams(Button poiBtn, int right) {
        ViewGroup.LayoutParams params = poiBtn.getLayoutParams();
        ((RelativeLayout.LayoutParams) params).setMargins(
                CommonUtils.dip2px(mContext,10), 0, CommonUtils.dip2px(mContext, right), 0);
        poiBtn.setLayoutParams(params);
    }
    /**
     * Maps the category to a tracking screen; MainPage and any other value map to Screen.MainPage.
     */
    private Screen getScreenName() {
        Screen screen;
        switch (category) {
            case UserPost:
                screen = Screen.UserPost;
                break;
            case POIDetail:
                screen = Screen.POIDetail;
                break;
            default:
                screen = Screen.MainPage;
                break;
        }
        return screen;
    }

    /**
     * Builds the animation dialog on first call and shows that same instance each time after.
     */
    private void showLikeAnimation() {
        if (animationDialog == null) {
            animationDialog = new LikeAnimationDialog(mContext);
        }
        animationDialog.show();
    }

    /**
     * Builds the popup once from post_more_window_layout. Cancel logs the click and closes it.
     */
    private void showMoreWindow(final PostData postData) {
        if (moreWindow == null) {
            View shareView = LayoutInflater.from(mContext).inflate(R.layout.post_more_window_layout, null);
            deleteBtn = (Button) shareView
                    .findViewById(R.id.post_more_window_delete);
            Button cancelBtn = (Button) shareView
                    .findViewById(R.id.post_more_window_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackAction(Screen.UserPost,
                            Action.Click, Label.ButtonCancelDeletePost);
                    moreWindowDismiss();
                }
            });
            // Any touch on the popup content dismisses it. Returning false lets the touch continue
            // to the buttons, so their clicks still fire.
            shareView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    moreWindowDismiss();
                    return false;
                }
            });
            moreWindow = new PopupWindow(shareView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A focusable, outside-touchable popup with a transparent background also closes on a
            // tap outside it.
            moreWindow.setFocusable(true);
            moreWindow.setOutsideTouchable(true);
            moreWindow.setAnimationStyle(
                    R.anim.slide_from_bottom);
            moreWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        // the popup is reused, so the delete action is rebound to the current post each time
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog is opened first, then the popup is dismissed; deleting
                // happens only if the dialog is confirmed.
                confirmDeletePost(postData);
                moreWindowDismiss();
            }
        });
        // The popup is anchored to the activity's window at the bottom of the screen.
        View rootView = ((Activity) mContext).getWindow().getDecorView();
        moreWindow.showAtLocation(rootView, Gravity.BOTTOM,
                moreWindow.getWidth(), moreWindow.getHeight());

    }
    /**
     * Safe to call before the popup exists; the null check skips it.
     */
    private void moreWindowDismiss() {
        if (moreWindow != null) {
            moreWindow.dismiss();
        }
    }
    /**
     * Asks for confirmation before deleting. The positive button deletes and logs the choice; the
     * negative button has no listener and just closes the dialog.
     */
    private void confirmDeletePost(final PostData postData) {
        TrackingManager.getInstance().trackAction(Screen.UserPost,
                Action.Click, Label.ButtonDeletePost);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.post_delete_confirm_message);
        builder.setPositiveButton(R.string.action_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePost(postData);
                        TrackingManager.getInstance().trackAction(Screen.UserPost,
                                Action.Click, Label.ButtonDeleteSelectedTag);
                    }
                });
        builder.setNegativeButton(R.string.action_cancel, null);
        builder.show();
    }

    /**
     * Stops with a no-network toast before any request. The loading dialog is shown before the
     * call and hidden in both the success and the failure callback.
     */
    private void deletePost(final PostData postData) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        showLoading();
        Log.d(TAG, " postID " + postData.id);
        APIManager.getInstance().deletePost(String.valueOf(postData.id),
                new APIResponseTask(new APICallback() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        // The "delete_post" action hands the removed post to the post store, then
                        // a short confirmation toast is shown.
                        ActionCreators.invoke(FluxGlobal.getInstance().postStore, "delete_post", postData);
                        CommonUtils.showToast(mContext, R.string.post_deleted, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFail(APIException e) {
                        hideLoading();
                        CommonUtils.showToast(mContext, e.getLocalizedMessage());
                    }
                }));
    }

    /**
     * Removes the post from the backing list, matching by equals, and redraws the list.
     */
    private void updateDeleteData(PostData postData) {
        postList.data.remove(postData);
        notifyDataSetChanged();
    }

    /**
     * Creates the loading dialog on first use and reuses it after.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing when the loading dialog was never created.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Caches one row's views so binding a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    static class ViewHolder {
        TextView timeText;
        TextView footerTimeText;
        CircleImageView headImage;
        TextView nameText;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        ImageView imageView5;
        Button addressBtn;
        View moreImageLayout;
        LinearLayout imageLayout;
        TextView detailText;
        CircleImageView likeImage1;
        CircleImageView likeImage2;
        TextView likeText;
        ImageButton likeBtn;
    }
}
