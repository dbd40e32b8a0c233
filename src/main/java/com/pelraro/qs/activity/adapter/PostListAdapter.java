/*
 * Binds post rows for an Android list and turns taps on their parts into screen changes or like
 * and follow requests. The rows come from a PostList whose data list is set by the caller, and the
 * PostCategory chosen by the caller decides which header parts are shown and which tracking screen
 * is reported. getView reuses rows through a ViewHolder and sets each part from one PostData:
 * author, place, up to three tags, text, like and comment counts, follow state and up to four
 * images. Taps go to anonymous listeners or to the shared onClick, which tell images from tags by
 * view id. Like, unlike and follow calls go through APIManager, and their results are handed to
 * Flux stores by ActionCreators.invoke.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.SquareImageView;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LikeAnimationDialog;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.biz.LikeUserViewGroup;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.social.HeHaManager;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends BaseListViewAdapter implements View.OnClickListener {

    private static final String TAG = "PostListAdapter";

    /**
     * Holder of the rows; getCount treats it, or its data list, being null as an empty list.
     */
    private PostList postList;
    /**
     * Chooses which header parts a row shows and which Screen getScreenName reports; Discovery
     * unless setCategory is called.
     */
    private PostCategory category = PostCategory.Discovery;
    private boolean isShowLikeBtn = true;
    /**
     * Layout inflated for each new row; any replacement must contain every id that getView looks
     * up, or the casts and setters there fail.
     */
    private int itemLayout = R.layout.post_list_view_item;

    public void setPostList(PostList postList) {
        this.postList = postList;
    }

    public void setCategory(PostCategory category) {
        this.category = category;
    }

    public PostCategory getCategory() {
        return category;
    }

    /**
     * display mode of the list view, decides which parts of an item are shown
     */
    public enum PostCategory {
        UserPost,
        UserProfile,
        POIDetail,
        Discovery,
        MyPublication,
        TagPost,
        HotTopic
    }

    public PostListAdapter(Context context) {
        super(context);
    }

    /**
     * Rows from the given layout (it must hold the post_list_view_item ids) over a plain post list.
     */
    public PostListAdapter(Context context, int itemLayout, List<PostData> posts) {
        // Wraps the given list in a new PostList, so addAll and updateDeleteData change the
        // caller's own list object and no copy is made.
        super(context);
        this.itemLayout = itemLayout;
        setPostList(posts);
    }

    /**
     * Keeps a reference to the given list, not a copy; a later change to it shows after
     * notifyDataSetChanged.
     */
    public void setPostList(List<PostData> posts) {
        postList = new PostList();
        postList.data = posts;
    }

    /**
     * Needs a list set before, through a constructor or setPostList, or postList is null and this
     * throws; nothing here calls notifyDataSetChanged.
     */
    public void addAll(List<PostData> posts) {
        postList.data.addAll(posts);
    }

    public List<PostData> getData() {
        return postList.data;
    }

    public void setIsShowLikeBtn(boolean isShowLikeBtn) {
        this.isShowLikeBtn = isShowLikeBtn;
    }
    @Override
    public int getCount() {
        // Zero when no list is set, so an adapter built with only a Context shows nothing rather
        // than throwing.
        return postList != null && postList.data != null ? postList.data.size() : 0 ;
    }

    @Override
    public PostData getItem(int position) {
        // Returns null for a position past the end instead of throwing; a negative position still
        // reaches get and throws.
        return postList.data.size() > position ? postList.data.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated and their child views looked up once into a ViewHolder kept as the
        // tag; reused rows take the holder back from the tag, so every part below has to be set
        // again on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(itemLayout, null);
            holder = new ViewHolder();
            holder.timeText = (TextView)convertView.findViewById(R.id.post_list_view_item_time);
            holder.footerTimeText = (TextView)convertView.findViewById(R.id.post_list_view_item_footer_time);
            holder.headImage = (CircleImageView)convertView.findViewById(R.id.post_list_view_item_head);
            holder.nameText = (TextView)convertView.findViewById(R.id.post_list_view_item_name);
            holder.imageView0 = (ImageView)convertView.findViewById(R.id.post_list_view_item_image_0);
            holder.imageView1 = (SquareImageView) convertView.findViewById(R.id.post_list_view_item_image_1);
            holder.imageView2 = (SquareImageView) convertView.findViewById(R.id.post_list_view_item_image_2);
            holder.imageView3 = (SquareImageView) convertView.findViewById(R.id.post_list_view_item_image_3);
            holder.imageView4 = (SquareImageView) convertView.findViewById(R.id.post_list_view_item_image_4);
            holder.imageView5 = (SquareImageView) convertView.findViewById(R.id.post_list_view_item_image_5);
            holder.imageLayout = (LinearLayout)convertView.findViewById(R.id.post_list_view_item_image_layout);
            holder.addressBtn = (Button)convertView.findViewById(R.id.post_list_view_item_address);
            holder.detailText = (TextView)convertView.findViewById(R.id.post_list_view_item_detail);
            holder.likeText = (LikeUserViewGroup)convertView.findViewById(R.id.post_list_view_item_like_text);
            holder.likeBtn = (TextView)convertView.findViewById(R.id.post_list_view_item_like_btn);
            holder.followBtn = (TextView)convertView.findViewById(R.id.post_list_view_item_follow);
            holder.tagsLayout = convertView.findViewById(R.id.post_tags_text_layout);
            holder.tagText_1 = (TextView)convertView.findViewById(R.id.post_tag_text_1);
            holder.tagText_2 = (TextView)convertView.findViewById(R.id.post_tag_text_2);
            holder.tagText_3 = (TextView)convertView.findViewById(R.id.post_tag_text_3);
            holder.commentNumber = (TextView)convertView.findViewById(R.id.post_list_view_item_comment_text);
            holder.likeIndicator = (ImageView)convertView.findViewById(R.id.post_list_view_item_like_indicator);
            holder.imageLinearLayout1 = (LinearLayout)convertView.findViewById(R.id.post_list_view_image_linear_layout_1);
            holder.imageLinearLayout2 = (LinearLayout)convertView.findViewById(R.id.post_list_view_image_linear_layout_2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Reads the list directly, not through getItem, so a position at or past the end throws
        // here.
        final PostData data = postList.data.get(position);

        // A null entry leaves the reused row's old content in place; the row and image listeners
        // below are still set, but their tasks check data first.
        if (data != null) {
            // These four feed-like modes show avatar, name and follow button, with the time in the
            // header and the footer time hidden.
            if (category == PostCategory.Discovery || category == PostCategory.POIDetail ||
                category == PostCategory.TagPost || category ==  PostCategory.HotTopic) {
                holder.headImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.followBtn.setVisibility(View.VISIBLE);
                holder.timeText.setText(data.getCreateDateDescription(mContext));
                holder.footerTimeText.setVisibility(View.GONE);

                // Expects created_by to be set for every post in these modes; a null author throws
                // here.
                String profileUrl = data.created_by.profile_img;
                ImageLoaderUtils.displayImage(profileUrl, holder.headImage, R.mipmap.user_head_default);
                holder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoUserProfile(data.created_by);
                    }
                });
                holder.nameText.setText(data.created_by.username);
                //hide the follow button on my own posts
                if(data.created_by.id!=null&&data.created_by.id.equals(HeHaManager.getInstance().userId)){
                    holder.followBtn.setVisibility(View.GONE);
                }
            } else if(category == PostCategory.UserPost || category == PostCategory.UserProfile) {
                holder.headImage.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.followBtn.setVisibility(View.GONE);
                holder.timeText.setText(data.getCreateDateDescription(mContext));
                holder.footerTimeText.setVisibility(View.GONE);

                String profileUrl = data.created_by.profile_img;
                ImageLoaderUtils.displayImage(profileUrl, holder.headImage, R.mipmap.user_head_default);
                // The footer time text is filled though the line above hides it in this mode.
                holder.footerTimeText.setText(data.getCreateDateDescription(mContext));
                holder.nameText.setText(data.created_by.username);
            } else if (category == PostCategory.MyPublication) {
                // Only this mode gives the image block MATCH_PARENT size with side and bottom
                // margins, and hides the whole header.
                setImageLayoutParams(holder.imageLayout);
                holder.headImage.setVisibility(View.GONE);
                holder.nameText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.followBtn.setVisibility(View.GONE);
                holder.footerTimeText.setText(data.getCreateDateDescription(mContext));
            }

            // On a place's own detail screen the place button is hidden, as it would point back to
            // the same place.
            if(category == PostCategory.POIDetail) {
                holder.addressBtn.setVisibility(View.INVISIBLE);
            } else {
                // A post without a place keeps the button invisible but clickable area still
                // wired; gotoPoiDetail shows a toast when it gets null.
                if (data.place != null) {
                    holder.addressBtn.setVisibility(View.VISIBLE);
                    // Trims the place name and prefixes one space, so "  Park " shows as " Park";
                    // a place with a null name throws here.
                    holder.addressBtn.setText(" " + data.place.name.trim());
                } else {
                    holder.addressBtn.setVisibility(View.INVISIBLE);
                }
                holder.addressBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gotoPoiDetail(data.place);
                    }
                });
            }

            if(data.tags != null && data.tags.size() > 0) {
                holder.tagsLayout.setVisibility(View.VISIBLE);

                // All three tag views are hidden first so a reused row that showed three tags does
                // not keep stale ones when the new post has fewer.
                holder.tagText_1.setVisibility(View.GONE);
                holder.tagText_2.setVisibility(View.GONE);
                holder.tagText_3.setVisibility(View.GONE);

                // Only indexes 0 to 2 match a case, so tags past the third are ignored; tags
                // ["a","b","c","d"] show "a", "b", "c".
                for(int i = 0; i < data.tags.size(); i ++) {
                 switch (i) {
                     case 0:
                         holder.tagText_1.setVisibility(View.VISIBLE);
                         holder.tagText_1.setText(data.tags.get(i));
                         holder.tagText_1.setOnClickListener(this);
                         break;
                     case 1:
                         holder.tagText_2.setVisibility(View.VISIBLE);
                         holder.tagText_2.setText(data.tags.get(i));
                         holder.tagText_2.setOnClickListener(this);
                         break;
                     case 2:
                         holder.tagText_3.setVisibility(View.VISIBLE);
                         holder.tagText_3.setText(data.tags.get(i));
                         holder.tagText_3.setOnClickListener(this);
                         break;
                 }
                }

                // Backgrounds are set on all three views, shown or not, each time the row binds.
                holder.tagText_1.setBackgroundResource(R.drawable.post_tag_background_shape);
                holder.tagText_2.setBackgroundResource(R.drawable.post_tag_background_shape);
                holder.tagText_3.setBackgroundResource(R.drawable.post_tag_background_shape);
            } else {
                holder.tagsLayout.setVisibility(View.GONE);
            }

            holder.detailText.setText(data.content);

            // The like icon is picked from isMyLike at bind time; after a like or unlike the row
            // only changes when the store update leads to a rebind.
            if (data.isMyLike()) {
                holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like,0,0,0);
            } else {
                holder.likeBtn.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_post_item_like,0,0,0);
            }

            // Logs the tap before the login check, then sends a logged-out user to MainActivity
            // and otherwise likes or unlikes by the post's current state.
            holder.likeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format(Label.ButtonLike + "_%s", data.id));
                    if (!UserManager.getInstance().isLogged()) {
                        gotoMainActivity();
                    } else {
                        if (data.isMyLike()) {
                            unlikePost((TextView)v, data);
                        } else {
                            likePost((TextView)v, data);
                        }
                    }
                }
            });
            
            // Counts the entries in like.likes, not like.total; a null like or null likes list
            // gives zero and hides the liker names and the indicator.
            int likesCount = 0;
            if(data.like!=null){
                if(data.like.likes!=null){
                    likesCount = data.like.likes.size();
                }
            }
            switch (likesCount) {
                case 0:
                    noLikesView(holder);
                    holder.likeIndicator.setVisibility(View.GONE);
                    break;
                default:
                    // Any exception while showing likers falls back to the no-likes view; for
                    // example a like whose user is null throws on user.username and hides the
                    // whole liker row.
                    try{
                        holder.likeText.setVisibility(View.VISIBLE);
                        holder.likeIndicator.setVisibility(View.VISIBLE);
                        //Filter null userName
                        ArrayList<LikeData> likeDataArrayList = new ArrayList<LikeData>();
                        for (LikeData likeData : data.like.likes){
                            // Likes whose user name is null or empty are dropped, so three likes
                            // with one blank name show two names.
                            if (TextUtils.isEmpty(likeData.user.username)){ continue; }
                            likeDataArrayList.add(likeData);
                        }
                        Log.d(TAG,data.like.likes.toString());
                        holder.likeText.setLikeData(likeDataArrayList);
                        holder.likeText.singleLine(true);
                    }catch (Exception e){
                        noLikesView(holder);
                        holder.likeIndicator.setVisibility(View.GONE);
                    }
                    break;
            }

            // A name tap opens that liker's profile; the ellipsis tap opens the post detail
            // without comment focus, as the ellipsis stands for likers not listed.
            holder.likeText.setOnUserNameClickListener(new LikeUserViewGroup.OnUserNameClickListener() {
                @Override
                public void onUserNameClick(LikeData likeData, int location) {
                    if (likeData != null) {
                        gotoUserProfile(likeData.user);
                    }
                }

                @Override
                public void onEllipsisClick() {
                    //goto post detail
                    Log.d("PostListAdapter", "gotoPostDetails");
                    gotoPostDetail(data, false);
                }
            });
            // The button shows like.total from the server, which can differ from the number of
            // liker entries counted above.
            holder.likeBtn.setText(Integer.toString(data.like != null ? data.like.total : 0));
            holder.commentNumber.setText(Integer.toString(data.total_comments));

            // The followed look needs both the flag and a logged-in user, so a logged-out user
            // always sees the follow look.
            if (data.is_liked_author && UserManager.getInstance().isLogged()) {
                holder.followBtn.setBackgroundResource(R.drawable.btn_followed_shape);
                holder.followBtn.setText(R.string.action_followed);
            } else {
                holder.followBtn.setBackgroundResource(R.drawable.btn_follow_shape);
                holder.followBtn.setText(R.string.action_follow);
            }

            // Rows for an already liked author get their listener cleared, since a reused row
            // would otherwise keep the listener of the post it showed before.
            if (!data.is_liked_author) {
                holder.followBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!UserManager.getInstance().isLogged()) {
                            gotoMainActivity();
                        } else {
                            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonFollow);
                            // Follows the post's author by member id; inside the callback, data is
                            // the LikeData result and shadows the post.
                            APIManager.getInstance().like(LikeType.Member, data.created_by.id, new APIResponseTask<LikeData>(
                                new APICallback<LikeData>() {
                                    @Override
                                    public void onSuccess(LikeData data) {
                                        // Dismisses the loading dialog only if one was ever
                                        // created; nothing here shows it first.
                                        hideLoading();
                                        CommonUtils.showToast(mContext, R.string.alert_follow_success, 0);

                                        // Hands the returned LikeData to the follows store under
                                        // "add_user_to_my_follows"; the row's followed state is
                                        // not changed here.
                                        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore,
                                            "add_user_to_my_follows", data);
                                    }

                                    @Override
                                    public void onFail(APIException e) {
                                        hideLoading();
                                        CommonUtils.showToast(mContext, e.getLocalizedMessage());
                                    }
                                })
                            );
                        }
                    }
                });
            } else {
                holder.followBtn.setOnClickListener(null);
            }

            // Image count picks the layout: 0 or null gives the gray placeholder, 1 the large
            // view, 2 or 3 the first row of squares, and 4 or more both rows.
            if (data.images != null) {
                switch(data.images.size()) {
                    // An empty image list shows a gray placeholder in the single large view. A
                    // null images list is shown the same way below.
                    case 0:
                        holder.imageView0.setVisibility(View.VISIBLE);
                        holder.imageLinearLayout1.setVisibility(View.GONE);
                        holder.imageLinearLayout2.setVisibility(View.GONE);
                        holder.imageView0.setImageResource(R.color.post_list_image_loading_gray);
                        break;
                    case 1:
                        holder.imageView0.setVisibility(View.VISIBLE);
                        holder.imageLinearLayout1.setVisibility(View.GONE);
                        holder.imageLinearLayout2.setVisibility(View.GONE);

                        // The large view loads the first image; the two scale types and the gray
                        // color are passed to ImageLoaderUtils as given.
                        ImageLoaderUtils.displayImage(data.images.get(0).path, holder.imageView0, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, R.color.post_list_image_loading_gray);
                        break;
                    case 2:
                        holder.imageView0.setVisibility(View.GONE);
                        holder.imageLinearLayout1.setVisibility(View.VISIBLE);
                        holder.imageLinearLayout2.setVisibility(View.GONE);
                        holder.imageView1.setVisibility(View.VISIBLE);
                        holder.imageView2.setVisibility(View.VISIBLE);
                        // The third square is made INVISIBLE, not GONE, so it still takes its
                        // share of the row and the two shown images keep their size.
                        holder.imageView3.setVisibility(View.INVISIBLE);

                        ImageLoaderUtils.displayImage(data.images.get(0).path, holder.imageView1, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        ImageLoaderUtils.displayImage(data.images.get(1).path, holder.imageView2, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        break;
                    case 3:
                        holder.imageView0.setVisibility(View.GONE);
                        holder.imageLinearLayout1.setVisibility(View.VISIBLE);
                        holder.imageLinearLayout2.setVisibility(View.GONE);
                        holder.imageView1.setVisibility(View.VISIBLE);
                        holder.imageView2.setVisibility(View.VISIBLE);
                        holder.imageView3.setVisibility(View.VISIBLE);

                        ImageLoaderUtils.displayImage(data.images.get(0).path, holder.imageView1, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        ImageLoaderUtils.displayImage(data.images.get(1).path, holder.imageView2, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        ImageLoaderUtils.displayImage(data.images.get(2).path, holder.imageView3, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        break;
                    default:
                        // Four or more images use views 1, 2, 4 and 5, a two by two grid with view
                        // 3 hidden; images past the fourth are not shown, so six images show the
                        // first four.
                        holder.imageView0.setVisibility(View.GONE);
                        holder.imageLinearLayout1.setVisibility(View.VISIBLE);
                        holder.imageLinearLayout2.setVisibility(View.VISIBLE);
                        holder.imageView3.setVisibility(View.INVISIBLE);

                        ImageLoaderUtils.displayImage(data.images.get(0).path, holder.imageView1, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        ImageLoaderUtils.displayImage(data.images.get(1).path, holder.imageView2, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        ImageLoaderUtils.displayImage(data.images.get(2).path, holder.imageView4, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        ImageLoaderUtils.displayImage(data.images.get(3).path, holder.imageView5, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.color.post_list_image_loading_gray);
                        break;
                }
            } else {
                holder.imageView0.setVisibility(View.VISIBLE);
                holder.imageLinearLayout1.setVisibility(View.GONE);
                holder.imageLinearLayout2.setVisibility(View.GONE);
                holder.imageView0.setImageResource(R.color.post_list_image_loading_gray);
            }

        }

        // A tap anywhere else on the row opens the post detail without comment focus.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(data != null) {
                    gotoPostDetail(data, false);
                }
            }
        });


        // Every image view is tagged with the row position and the image index it shows, so the
        // shared onClick can find both; the indexes match the layout above, with view 4 holding
        // image 2 and view 5 image 3.
        holder.imageView0.setTag(R.string.id_list_post_position, position);
        holder.imageView1.setTag(R.string.id_list_post_position, position);
        holder.imageView2.setTag(R.string.id_list_post_position, position);
        holder.imageView3.setTag(R.string.id_list_post_position, position);
        holder.imageView4.setTag(R.string.id_list_post_position, position);
        holder.imageView5.setTag(R.string.id_list_post_position, position);
        holder.imageView0.setTag(R.string.id_list_image_position, 0);
        holder.imageView1.setTag(R.string.id_list_image_position, 0);
        holder.imageView2.setTag(R.string.id_list_image_position, 1);
        holder.imageView3.setTag(R.string.id_list_image_position, 2);
        holder.imageView4.setTag(R.string.id_list_image_position, 2);
        holder.imageView5.setTag(R.string.id_list_image_position, 3);

        // All six image views share this adapter's onClick, which tells them apart by view id.
        holder.imageView0.setOnClickListener(this);
        holder.imageView1.setOnClickListener(this);
        holder.imageView2.setOnClickListener(this);
        holder.imageView3.setOnClickListener(this);
        holder.imageView4.setOnClickListener(this);
        holder.imageView5.setOnClickListener(this);

        // A tap on the comment count opens the post detail with comment focus for a logged-in
        // user, or MainActivity for login otherwise.
        holder.commentNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data != null) {
                    if (UserManager.getInstance().isLogged()) {
                        Log.d("PostListAdapter", "gotoPostDetail!");
                        gotoPostDetail(data, true);
                    } else {
                        Log.d("PostListAdapter", "gotoMainActivity!");
                        gotoMainActivity();
                    }

                }
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id because images and tags in every row share this one listener.
        switch (view.getId()) {
            case R.id.post_list_view_item_image_0:
            case R.id.post_list_view_item_image_1:
            case R.id.post_list_view_item_image_2:
            case R.id.post_list_view_item_image_3:
            case R.id.post_list_view_item_image_4:
            case R.id.post_list_view_item_image_5:
                // Reads the row position and image index tagged in getView; for a four-image post
                // at position 5, tapping image view 4 opens post 5 at image index 2.
                goFullImage(
                        postList.data.get((Integer)view.getTag(R.string.id_list_post_position)),
                        (Integer)view.getTag(R.string.id_list_image_position));
                break;
            case R.id.post_tag_text_1:
            case R.id.post_tag_text_2:
            case R.id.post_tag_text_3:
                // Uses the text the tag view shows, so the tag name is whatever was set from
                // data.tags.
                goToPostByTag(((TextView) view).getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's child views found at inflation so later binds skip findViewById.
     */
    static class ViewHolder
    {
        TextView timeText;
        TextView footerTimeText;
        CircleImageView headImage;
        TextView nameText;
        ImageView imageView0;
        SquareImageView imageView1;
        SquareImageView imageView2;
        SquareImageView imageView3;
        SquareImageView imageView4;
        SquareImageView imageView5;
        LinearLayout imageLayout;
        LinearLayout imageLinearLayout1;
        LinearLayout imageLinearLayout2;
        Button addressBtn;
        TextView detailText;
        LikeUserViewGroup likeText;
        TextView likeBtn;
        TextView followBtn;
        View tagsLayout;
        TextView tagText_1;
        TextView tagText_2;
        TextView tagText_3;
        TextView commentNumber;
        ImageView likeIndicator;
    }

    /**
     * there are no one like this.
     * @param holder view holder of list item
     */
    private void noLikesView(ViewHolder holder) {
        holder.likeText.setVisibility(View.GONE);
    }

    /**
     * Returns the given user's name, or the like_user_self string when the logged-in user's id
     * equals it; a logged-in session with a null user id throws on equals.
     */
    private String getUserNameText(UserData user) {
        String likeString = user.username;
        if (UserManager.getInstance().isLogged() && UserManager.getInstance().getUserId().equals((user.id))) {
            likeString = mContext.getResources().getString(R.string.like_user_self);
        }

        return likeString;
    }

    /**
     * Without a network this only shows a toast and sends nothing.
     */
    private void likePost(final TextView button, final PostData post) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            // The animation is shown before the request, so it plays whether or not the like then
            // succeeds.
            showLikeAnimation();
            // On success the post and result go to postStore as "like_post"; the row changes only
            // when that update leads to a rebind.
            APIManager.getInstance().like(LikeType.Post, String.valueOf(post.id), new APIResponseTask<LikeData>(
                new APICallback<LikeData>() {
                @Override
                public void onSuccess(LikeData result) {
                    //update like data at flux
                    ActionCreators.invoke(FluxGlobal.getInstance().postStore, "like_post",
                            post, result);
                }

                @Override
                public void onFail(APIException e) {
                    // Any failure shows the already-liked message, not the exception's text.
                    CommonUtils.showToast(mContext, mContext.getString(R.string.alert_liked_already));
                }
                })
            );
        }
    }

    private void unlikePost(final TextView button, final PostData post) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            // Unlike has no animation; success passes the post to postStore as "unlike_post", and
            // failure shows the exception's message.
            APIManager.getInstance().unlike(LikeType.Post, String.valueOf(post.id), new APIResponseTask<Void>(
                new APICallback<Void>() {
                @Override
                public void onSuccess() {
                    ActionCreators.invoke(FluxGlobal.getInstance().postStore,
                            "unlike_post",
                            post);
                }

                @Override
                public void onFail(APIException e) {
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }
                })
            );
        }
    }

    /**
     * focusComment is true only from the comment count tap; it picks the tracking label and
     * travels to PostDetailActivity as the "postComment" extra.
     */
    private void gotoPostDetail(final PostData data, boolean focusComment) {
        if (focusComment) {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonViewComment);
        } else {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format(Label.ButtonComment + "_%s", data.id));
        }
        Intent postDetailsIntent = new Intent(mContext, PostDetailActivity.class);
        // The whole PostData travels as the "postData" extra, so PostData must be a type
        // Intent.putExtra accepts.
        postDetailsIntent.putExtra("postData", data);
        postDetailsIntent.putExtra("postComment", focusComment);
        mContext.startActivity(postDetailsIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    /**
     * A null place only shows a toast and is not tracked; otherwise tracking uses the place id and
     * PostCommonActivity gets category 1 with the place as "poiData".
     */
    private void gotoPoiDetail(POIData data) {
        if (data != null) {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format(Label.ButtonPOIDetail + "_%s", data.id));
            Intent toPoiDetailIntent = new Intent(mContext, PostCommonActivity.class);
            toPoiDetailIntent.putExtra("category", 1);
            toPoiDetailIntent.putExtra("poiData", data);
            mContext.startActivity(toPoiDetailIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        } else {
            CommonUtils.showToast(mContext, R.string.alert_place_required, 1);
        }
    }

    /**
     * Needs both a user and its id; if either is null the tap is tracked with the plain user label
     * and a toast is shown.
     */
    private void gotoUserProfile(UserData data) {
        if (data != null && data.id != null) {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format(Label.ButtonUser + "_%s", data.id));
            Intent profileIntent = new Intent(mContext, UserCommonActivity.class);
            // Opens UserCommonActivity with categoryTag 3, passing name, id and the user's
            // is_follow flag as "isLike".
            profileIntent.putExtra("categoryTag", 3);
            profileIntent.putExtra("userName", data.username);
            profileIntent.putExtra("userID", data.id);
            profileIntent.putExtra("isLike", data.is_follow);
            mContext.startActivity(profileIntent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        } else {
            TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, Label.ButtonUser);
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, 1);
        }
    }

    /**
     * Sends logged-out users to MainActivity with "isGotoLogin" set; no transition is applied.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isGotoLogin", true);
        mContext.startActivity(intent);
    }

    /**
     * Opens PostCommonActivity with category 0 at the tapped image index; a post with null images
     * passes an empty list, so the index then points past its end.
     */
    private void goFullImage(final PostData postData, int index) {
        TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format(Label.ButtonPhoto + "_%s", postData.id));
        Intent imageViewIntent = new Intent(mContext, PostCommonActivity.class);
        imageViewIntent.putExtra("category", 0);
        imageViewIntent.putExtra("selectIndex", index);
        imageViewIntent.putExtra("fromCreatePost", false);
        imageViewIntent.putParcelableArrayListExtra("postImages", (ArrayList) (postData.images != null ? postData.images : new ArrayList()));

        mContext.startActivity(imageViewIntent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
    }

    /**
     * Opens PostCommonActivity with category 4 and the tag text as "postTag", tracking the tag
     * name in the label.
     */
    private void goToPostByTag(String tagName) {
        TrackingManager.getInstance().trackAction(getScreenName(), Action.Click, String.format(Label.TextTag + "_%s", tagName));
        Intent postTagListIntent = new Intent(mContext, PostCommonActivity.class);
        postTagListIntent.putExtra("category", 4);
        postTagListIntent.putExtra("postTag", tagName);

        mContext.startActivity(postTagListIntent);
        ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_from_right);
    }

    /**
     * Fills the parent and sets 10 dp side margins and a 5 dp bottom margin, converted to pixels
     * by dip2px; the params replace any the layout had.
     */
    private void setImageLayoutParams(LinearLayout imageLayout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(CommonUtils.dip2px(mContext, 10), 0,
                CommonUtils.dip2px(mContext, 10), CommonUtils.dip2px(mContext, 5));
        imageLayout.setLayoutParams(layoutParams);
    }

    /**
     * Maps each category to its tracking Screen, with TagPost reported as TagDetails; the default
     * case returns Discovery.
     */
    private Screen getScreenName() {
        Screen screen;
        switch (category) {
            case Discovery:
                screen = Screen.Discovery;
                break;
            case UserPost:
                screen = Screen.UserPost;
                break;
            case POIDetail:
                screen = Screen.POIDetail;
                break;
            case MyPublication:
                screen = Screen.MyPublication;
                break;
            case HotTopic:
                screen = Screen.HotTopic;
                break;
            case UserProfile:
                screen = Screen.UserProfile;
                break;
            case TagPost:
                screen = Screen.TagDetails;
                break;
            default:
                screen = Screen.Discovery;
                break;
        }

        return screen;
    }

    /**
     * Both dialogs are made on first use and kept for the adapter's life, so repeated likes reuse
     * one animation dialog.
     */
    private LoadingDialog loadingDialog;
    private LikeAnimationDialog animationDialog;

    private void showLikeAnimation() {
        if(animationDialog == null) {
            animationDialog = new LikeAnimationDialog(mContext);
        }

        animationDialog.show();
    }
    /**
     * Removes the first entry equal to the given post and redraws the list at once.
     */
    private void updateDeleteData(PostData postData) {
        postList.data.remove(postData);
        notifyDataSetChanged();
    }
    /**
     * Lazily creates the loading dialog and shows it; hideLoading does nothing until this has run
     * once.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }
    /**
     * Safe to call before any dialog exists, as the null check skips dismiss.
     */
    private void hideLoading() {
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
}
