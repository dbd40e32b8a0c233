/*
 * Shows one user's profile: a header with name, avatar, follow and fan counts and a follow button,
 * above a paged list of that user's posts, all fetched through APIManager. onActivityCreated
 * starts the first load once: the profile fetch chains into the first page of posts and, for a
 * signed-in viewer, a follow-status request runs beside it. A single loading dialog stays up until
 * both the post request and the follow-status request have finished. Flux store listeners, added
 * in onCreateView and removed in onDestroyView, keep the header, follow button and post list in
 * step with likes, comments, deletions and follow changes made elsewhere. onScroll fades the
 * floating button background and the title bar as the header scrolls away, and asks for the next
 * page when the end of the list comes near.
 */
package com.pelraro.qs.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.HomeActivity;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.activity.UserCommonActivity;
import com.pelraro.qs.activity.adapter.PostListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.Events.PostMessageEvent;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.BitmapUtils;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PermissionUtils;
import com.pelraro.qs.utils.SelectImageUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, load-more and scroll listener for its own views, so every header and title
 * button set with this listener reaches the single onClick switch by view id.
 */
public class UserProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {

    private final static String TAG = "UserProfileFragment";
    /**
     * Drawable alpha, on the 0 to 255 scale, for the back or setting button background while the
     * header is fully shown; onScroll's fade never goes above 100, matching this value.
     */
    private static final int BUTTON_DEFAULT_ALPHA = 100;

    private XListView listView;
    private View headerLayout;
    private ImageButton backBtn, settingBtn;
    private ImageView backBtnBackground, settingBtnBackground;
    private FrameLayout titleLayout;
    private ImageView userBackgroundImage, backgroundGrayImage;

    private CircleImageView headImage;
    private TextView nameText, followNum, fansNum;

    private PostListAdapter postsAdapter;

    /**
     * Profile owner id from the arguments; null or empty means a guest view with no user, which
     * skips the profile request and shows the guest layout when not signed in.
     */
    private String userId = null;
    /**
     * Whether the signed-in viewer follows this user; followAction uses it to choose like or
     * unlike, and updateFollowButton to choose the button look.
     */
    private boolean isLike = false;
    /**
     * Last profile loaded, null until the first success; gotoCommonActivity refuses to navigate
     * while it is null.
     */
    private UserData userData;
    /**
     * Null until the first getPost success; a reload replaces it and load-more appends to its
     * data.
     */
    private PostList postList;

    private boolean isShowBackBtn = true;
    private LoadingDialog loadingDialog;
    /**
     * Both flags must be true before hideLoading dismisses the dialog, so whichever of the
     * follow-status and post requests ends last closes it.
     */
    private boolean isUpdateFollowStatus;
    /**
     * Also keeps getPost to one request at a time; a call made while a request is running is
     * dropped.
     */
    private boolean isFinishGetPost;

    private TextView titleText;
    private View notRecordView;
    private ImageView followLeftImage;
    /**
     * Set from the arguments; when true, the first profile load of another user by a signed-in
     * viewer follows that user automatically, after which it is cleared.
     */
    private boolean needToLike;

    /**
     * Guards onActivityCreated so the initial requests run once per fragment instance; a recreated
     * view reuses userData and postList through onCreateView.
     */
    private boolean isLoad = false;

    private boolean isMe = false;

    private LinearLayout followBtn;

    private TextView followText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userID");
            isLike = getArguments().getBoolean("isLike");

            // A null or empty id, or any id other than the signed-in user's, leaves isMe false.
            if (userId != null && !userId.isEmpty() && userId.equals(UserManager.getInstance().getUserId())) {
                isMe = true;
            }

            needToLike = getArguments().getBoolean("needToLike");
        }

        // Follow status counts as pending until it answers or onActivityCreated finds no signed-in
        // user; isFinishGetPost starts true so the first getPost is allowed to run.
        isUpdateFollowStatus = false;
        isFinishGetPost = true;
    }

    /**
     * Argument keys written here are the ones onCreate reads back.
     */
    public static UserProfileFragment newInstance(String UserId, boolean isLike, boolean needToLike) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putString("userID", UserId);
        args.putBoolean("isLike", isLike);
        args.putBoolean("needToLike", needToLike);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View rootLayout = inflater.inflate(R.layout.user_profile_center, container, false);

        // Inflated with no parent because it is added to the list as a header row and scrolls with
        // the posts; onScroll measures its height.
        headerLayout = inflater.inflate(R.layout.user_profile_header, null);

        userBackgroundImage = (ImageView) headerLayout.findViewById(R.id.user_profile_header_background);
        backgroundGrayImage = (ImageView) headerLayout.findViewById(R.id.user_profile_header_background_gray);
        headImage = (CircleImageView) headerLayout.findViewById(R.id.user_profile_head_image);

        nameText = (TextView) headerLayout.findViewById(R.id.user_profile_name);
        followNum = (TextView) headerLayout.findViewById(R.id.user_profile_follow_num);
        fansNum = (TextView) headerLayout.findViewById(R.id.user_profile_fans_num);

        LinearLayout follows_click = (LinearLayout) headerLayout.findViewById(R.id.user_profile_follow_click);
        LinearLayout fans_click = (LinearLayout) headerLayout.findViewById(R.id.user_profile_fans_click);

        followBtn = (LinearLayout) headerLayout.findViewById(R.id.user_profile_follow_btn);
        followText = (TextView) headerLayout.findViewById(R.id.user_profile_follow_text);

        titleLayout = (FrameLayout) rootLayout.findViewById(R.id.user_profile_title_layout);
        titleText = (TextView) rootLayout.findViewById(R.id.user_profile_title_text);

        listView = (XListView) rootLayout.findViewById(R.id.user_profile_list_view);

        // Pull-to-refresh is never turned on; load-more is turned on later only by
        // setListViewStatus, once more posts remain on the server.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        listView.addHeaderView(headerLayout);
        postsAdapter = new PostListAdapter(mContext);
        postsAdapter.setCategory(isMe ? PostListAdapter.PostCategory.UserPost : PostListAdapter.PostCategory.UserProfile);
        // postList is null on first creation; when the view is rebuilt it carries the posts loaded
        // before.
        postsAdapter.setPostList(postList);

        listView.setAdapter(postsAdapter);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);

        notRecordView = rootLayout.findViewById(R.id.user_profile_not_record);

        Button needShare = (Button) rootLayout.findViewById(R.id.user_profile_center_need_share);

        LinearLayout followsFansLayout = (LinearLayout) headerLayout.findViewById(R.id.user_profile_follows_fans_layout);

        settingBtn = (ImageButton) rootLayout.findViewById(R.id.user_profile_setting);
        settingBtnBackground = (ImageView) rootLayout.findViewById(R.id.user_profile_setting_background);
        backBtnBackground = (ImageView) rootLayout.findViewById(R.id.user_profile_back_background);

        ImageView cameraImage = (ImageView) headerLayout.findViewById(R.id.user_profile_header_camera);
        backBtn = (ImageButton) rootLayout.findViewById(R.id.user_profile_back);
        followLeftImage = (ImageView) headerLayout.findViewById(R.id.user_profile_follow_btn_left);
        Button clickLoginBtn = (Button) headerLayout.findViewById(R.id.user_profile_click_login);
        ImageView noRecordImage = (ImageView) rootLayout.findViewById(R.id.user_profile_not_record_image);
        TextView noRecordText = (TextView) rootLayout.findViewById(R.id.user_profile_not_record_text);


        // These all route to onClick, which tells them apart by view id.
        settingBtn.setOnClickListener(this);
        settingBtnBackground.setOnClickListener(this);
        backBtnBackground.setOnClickListener(this);
        needShare.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        follows_click.setOnClickListener(this);
        fans_click.setOnClickListener(this);

        // Inside HomeActivity this is a root screen, so settings replaces the back button.
        if (mContext instanceof HomeActivity) {
            isShowBackBtn = false;
        }

        if (!isShowBackBtn) {
            backBtn.setVisibility(View.GONE);
            backBtnBackground.setVisibility(View.GONE);
            settingBtn.setVisibility(View.VISIBLE);

            settingBtnBackground.getBackground().setAlpha(BUTTON_DEFAULT_ALPHA);
        } else {
            backBtn.setOnClickListener(this);
            backBtnBackground.getBackground().setAlpha(BUTTON_DEFAULT_ALPHA);
            settingBtn.setVisibility(View.GONE);
            settingBtnBackground.setVisibility(View.GONE);
        }

        // Four header setups: signed-in own profile (avatar opens the profile editor, no follow
        // button), signed-in other user (avatar opens the image viewer, camera hidden), signed-out
        // with a user id (viewer, publish button shown), and signed-out guest with no id (login
        // button and guest placeholder).
        if (UserManager.getInstance().isLogged()) {
            clickLoginBtn.setVisibility(View.GONE);

            if (isMe) {
                followBtn.setVisibility(View.GONE);
                headImage.setOnClickListener(this);
            } else {
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHeadImage();
                    }
                });
                cameraImage.setVisibility(View.GONE);
            }

        } else {
            followBtn.setVisibility(View.GONE);

            if (userId != null && !userId.isEmpty()) {
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoHeadImage();
                    }
                });

                needShare.setVisibility(View.VISIBLE);
                clickLoginBtn.setVisibility(View.GONE);
                cameraImage.setVisibility(View.GONE);
            } else {
                clickLoginBtn.setOnClickListener(this);

                clickLoginBtn.setVisibility(View.VISIBLE);
                needShare.setVisibility(View.GONE);
                followsFansLayout.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);

                headImage.setOnClickListener(this);

                userBackgroundImage.setImageResource(R.mipmap.user_profile_baground);

                noRecordImage.setImageResource(R.mipmap.user_profile_guest);
                noRecordText.setText(R.string.message_user_profile_guest);

                cameraImage.setImageResource(R.mipmap.user_profile_camera_disable);
            }
        }

        // Tapping the title scrolls the list back to the header, but only when
        // CommonUtils.isDoubleClick reports a double click.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isDoubleClick()) {
                    listView.setSelection(0);
                }
            }
        });

        // Redraws the header from cached data when the view is rebuilt; does nothing while
        // userData is still null.
        updateUserData(userData);

        // Paired with removeFluxEvents in onDestroyView, so each view lifetime registers the
        // listeners once.
        addFluxEvents();

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        removeFluxEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isLoad) {
            // true chains the first page of posts after the profile arrives, so the loading dialog
            // covers both.
            getUserProfile(true);


            if (UserManager.getInstance().isLogged()) {
                getFollowStatus();
            } else {
                // With no signed-in viewer there is no follow-status request, so the flag is set
                // here; without it hideLoading could never dismiss the dialog.
                isUpdateFollowStatus = true;
            }

            isLoad = true;
        }

        if (mListener != null) {
            mListener.onButtonClick(1, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_profile_setting_background:
            case R.id.user_profile_setting:
                TrackingManager.getInstance().trackAction(Screen.UserProfile, Action.Click, Label.ButtonPersonalSetting);
                gotoSettingFragment();
                break;
            case R.id.user_profile_back_background:
            case R.id.user_profile_back:
                TrackingManager.getInstance().trackAction(Screen.UserProfile, Action.Click, Label.ButtonBack);
                if (mListener != null) {
                    mListener.onButtonClick(v.getId(), 0);
                }
                break;
            case R.id.user_profile_center_need_share:
                TrackingManager.getInstance().trackAction(Screen.UserPost, Action.Click, Label.ButtonPublish);
                createPost();
                break;
            // The avatar reaches this case only in the own-profile and guest setups, since the
            // other setups give it a separate listener; signed in opens the profile editor
            // (category 0), otherwise the host is told and the login flow starts.
            case R.id.user_profile_head_image:
            case R.id.user_profile_click_login:
                TrackingManager.getInstance().trackAction(Screen.UserProfile, Action.Click, Label.ButtonProfileSetting);

                if (UserManager.getInstance().isLogged()) {
                    gotoCommonActivity(0);
                } else {
                    if (mListener != null) {
                        mListener.onButtonClick(v.getId(), 0);
                    }
                    gotoMainActivity();
                }
                break;
            case R.id.user_profile_follow_click:
                TrackingManager.getInstance().trackAction(Screen.UserProfile, Action.Click, Label.ButtonFollowing);
                gotoCommonActivity(1);
                break;
            case R.id.user_profile_fans_click:
                TrackingManager.getInstance().trackAction(Screen.UserProfile, Action.Click, Label.ButtonFan);
                gotoCommonActivity(2);
                break;
            case R.id.user_profile_follow_btn:
                TrackingManager.getInstance().trackAction(Screen.UserProfile, Action.Click, Label.ButtonFollow);
                followAction();
                break;
        }
    }

    /**
     * Signed in: opens the image picker when storage write permission is held, otherwise requests
     * it with code 3, which onRequestPermissionsResult handles by opening the picker on grant.
     * Signed out: opens MainActivity asking for login.
     */
    private void createPost() {
        if (UserManager.getInstance().isLogged()) {
            if (PermissionUtils.check(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                SelectImageUtils.showSelectDialog(mContext, this);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("isGotoLogin", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Only one permission is requested under code 3, so the first result decides; a
                // denial just logs.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: Success");
                    SelectImageUtils.showSelectDialog(mContext, this);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: Fail");
                }
                break;
            }
        }
    }

    /**
     * Toggles the follow according to isLike. On success it flips isLike, redraws the button and
     * pushes the change to myFollowsStore, whose event comes back to onAddMyFollow or
     * onRemoveMyFollow and refreshes the counts. On failure a toast shows and isLike stays as it
     * was.
     */
    private void followAction() {
        if (!NetworkUtils.isConnected(mContext)) {
            hideLoading();
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else if (isLike) {
            APIManager.getInstance().unlike(LikeType.Member, userId, new APIResponseTask(new APICallback() {

                @Override
                public void onSuccess() {
                    Log.d(TAG, "onSuccess unlike");
                    isLike = false;
                    updateFollowButton();

                    // Unlike returns no data, so the LikeData sent to the store is built here,
                    // with the profile owner's id as both userId and objectId and the loaded
                    // profile attached.
                    LikeData like = new LikeData();
                    like.userId = userId;
                    like.objectId = userId;
                    like.user = userData;

                    ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "remove_user_from_my_follows", like);
                }

                @Override
                public void onFail(APIException e) {
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }

            }));
        } else {
            APIManager.getInstance().like(LikeType.Member, userId, new APIResponseTask(new APICallback() {

                @Override
                public void onSuccess(LikeData likeData) {
                    Log.d(TAG, "onSuccess like");
                    isLike = true;
                    // Refetches the profile without posts so the fan count takes in the new
                    // follow.
                    getUserProfile(false);
                    updateFollowButton();

                    ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "add_user_to_my_follows", likeData);
                }

                @Override
                public void onFail(APIException e) {
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }

            }));
        }
    }

    /**
     * Redraws the follow button entirely from isLike: followed state gets the followed icon, text
     * and colour, otherwise the follow icon and white text.
     */
    private void updateFollowButton() {
        followLeftImage.setImageResource(isLike ? R.mipmap.user_profile_followed_left : R.mipmap.user_profile_follow_left);
        followText.setText(mContext.getResources().getString(isLike ? R.string.action_followed : R.string.action_follow));
        followText.setTextColor(isLike ? mContext.getResources().getColor(R.color.followed_btn_text_color) : Color.WHITE);
        followBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_follow_shape));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Same path as the near-end trigger in onScroll; getPost's isFinishGetPost guard drops a
     * second request while one is running.
     */
    @Override
    public void onLoadMore() {
        getPost(true);
    }

    /**
     * isNeedLoadPost is true only for the first load, where posts follow the profile and the
     * dialog stays up until they finish. With no user id it only updates the placeholder; with no
     * network it only shows a toast.
     */
    private void getUserProfile(final boolean isNeedLoadPost) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        } else if (userId != null && !userId.isEmpty()) {
            showLoading();
            APIManager.getInstance().getUserProfile(userId, new APIResponseTask(new APICallback() {

                @Override
                public void onSuccess(UserData data) {
                    updateUserData(data);
                    // When posts are chained, closing the dialog is left to getPost's callbacks.
                    if (isNeedLoadPost) {
                        getPost(false);
                    } else {
                        hideLoading();
                    }

                    // Forces isLike false so followAction takes the follow branch, then clears
                    // needToLike so later profile loads do not repeat the follow.
                    if (!isMe && needToLike && UserManager.getInstance().isLogged()) {
                        isLike = false;
                        followAction();
                        needToLike = false;
                    }
                }

                @Override
                public void onFail(APIException e) {
                    updateNoRecordViewState();
                    CommonUtils.showToast(mContext, e.getMessage());
                    hideLoading();
                }
            }));
        } else {
            updateNoRecordViewState();
        }
    }

    /**
     * Reads whether the viewer follows this user from result.is_liked. Success and failure both
     * mark follow status as done before hideLoading, so the dialog can close either way.
     */
    private void getFollowStatus() {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        } else {
            APIManager.getInstance().getLikesWithTypes(LikeType.Member, userId, false, new APIResponseTask(new APICallback() {

                @Override
                public void onSuccess(LikeList result) {
                    isUpdateFollowStatus = true;
                    hideLoading();

                    isLike = result.is_liked;
                    updateFollowButton();
                }

                @Override
                public void onFail(APIException e) {
                    isUpdateFollowStatus = true;
                    hideLoading();
                    Log.d(TAG, "getFollowStatus onFail");
                }

            }));
        }
    }

    private void getPost(final boolean loadMorePost) {
        if (!NetworkUtils.isConnected(mContext)) {
            hideLoading();
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            listView.stopLoadMore();
        } else if (isFinishGetPost) {
            isFinishGetPost = false;

            int startIndex;
            int count;

            // Load-more asks for 10 posts after those shown; a reload starts at 0 with the current
            // count, e.g. 23 posts shown reloads posts 0 to 22, and an empty list asks for 10.
            if (loadMorePost) {
                startIndex = postsAdapter.getCount();
                count = 10;
            } else {
                // reload at least as many posts as are already shown
                startIndex = 0;
                count = postsAdapter.getCount() == 0 ? 10 : postsAdapter.getCount();
            }

            APIManager.getInstance().getPosts(null, userId, startIndex, count, new APIResponseTask(new APICallback() {

                @Override
                public void onSuccess(PostList result) {
                    isFinishGetPost = true;
                    hideLoading();

                    if (!loadMorePost) {
                        postList = result;
                    } else {
                        // Reached only once a first page exists: onScroll checks postList first,
                        // and load-more is enabled only while postList holds data.
                        postList.data.addAll(result.data);
                    }
                    postsAdapter.setPostList(postList);
                    postsAdapter.notifyDataSetChanged();
                    updateNoRecordViewState();

                    setListViewStatus();

                }

                @Override
                public void onFail(APIException e) {
                    // Failure leaves the loaded posts as they were and only resets load-more, the
                    // request guard and the placeholder.
                    setListViewStatus();
                    isFinishGetPost = true;
                    hideLoading();
                    updateNoRecordViewState();
                }

            }));

        }
    }

    /**
     * Load-more stays enabled only while 0 < loaded < total, e.g. 10 of 25 enables it, and 25 of
     * 25 or an empty list disables it.
     */
    private void setListViewStatus() {
        listView.stopLoadMore();

        if (postList != null && postList.data.size() > 0 && postList.data.size() < postList.total) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }

    }

    /**
     * Creates the dialog on first use and reuses that one instance after.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }

        loadingDialog.show();
    }

    private void hideLoading() {
        // Callers call this from every completion path; the dialog closes only on the call made
        // once both the follow-status and post requests are done.
        if (loadingDialog != null && loadingDialog.isShowing() && isUpdateFollowStatus && isFinishGetPost) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A null profile is ignored and the previous one is kept. The follow count comes from
     * total_likes_other and the fan count from total_likes; the title shows a fixed label on the
     * viewer's own profile and the username on anyone else's.
     */
    private void updateUserData(UserData data) {
        if (data != null) {
            userData = data;

            nameText.setText(userData.username);

            if (isMe) {
                titleText.setText(R.string.menu_user_profile);
            } else {
                titleText.setText(userData.username);
            }

            followNum.setText(String.valueOf(userData.total_likes_other));
            fansNum.setText(String.valueOf(userData.total_likes));

            loadHeadImage();

        }
    }

    /**
     * On a loaded image, the avatar shows it as is and the background shows its centre square
     * blurred through BitmapUtils.blur with 30. With no image URL both fall back to bundled
     * images; a failed or cancelled load leaves the current images in place.
     */
    private void loadHeadImage() {
        if (userData.profile_img != null && !userData.profile_img.isEmpty()) {
            ImageLoaderUtils.loadImageSync(userData.profile_img, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    headImage.setImageBitmap(loadedImage);

                    Bitmap backgroundBitmap = BitmapUtils.centerSquareBitmap(loadedImage);
                    backgroundBitmap = BitmapUtils.blur(backgroundBitmap, 30);

                    userBackgroundImage.setImageBitmap(backgroundBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

        } else {
            headImage.setImageResource(R.mipmap.user_head_default);
            userBackgroundImage.setImageResource(R.mipmap.user_profile_baground);

        }
    }

    /**
     * The list height switches to wrap content while the placeholder is visible; hideNoRecordView
     * switches it back to match parent.
     */
    private void showNoRecordView() {
        notRecordView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);
    }

    private void hideNoRecordView() {
        notRecordView.setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
    }

    /**
     * Decided by the adapter's post count, so an empty or never-loaded list shows the placeholder.
     */
    private void updateNoRecordViewState() {
        if (postsAdapter.getCount() > 0) {
            hideNoRecordView();
        } else {
            showNoRecordView();
        }
    }

    /**
     * categoryTag 0 opens the profile editor, 1 the follows list and 2 the fans list, matching the
     * header clicks; the lists get the profile's id and username. Needs a loaded profile, else
     * only a toast.
     */
    private void gotoCommonActivity(int categoryTag) {
        if (userData == null) {
            CommonUtils.showToast(mContext, R.string.alert_user_id_required, Toast.LENGTH_SHORT);
        } else {
            Intent intent = new Intent(mContext, UserCommonActivity.class);
            intent.putExtra("categoryTag", categoryTag);

            if (categoryTag == 0) {
                // The profile editor reads the signed-in user from the user store.
                ActionCreators.invoke(FluxGlobal.getInstance().userStore, "get_user", userData);
                intent.putExtra("gender", userData.gender);
                intent.putExtra("profileUrl", userData.profile_img);
                intent.putExtra("nickName", userData.username);
            } else if (categoryTag == 2 || categoryTag == 1) {
                intent.putExtra("userID", userData.id);
                intent.putExtra("userName", userData.username);
            }

            startActivity(intent);

            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        }
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isGotoLogin", true);
        startActivity(intent);
    }

    private void gotoSettingFragment() {
        Intent intent = new Intent(mContext, UserCommonActivity.class);
        intent.putExtra("categoryTag", 6);
        startActivity(intent);

        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_no_item, menu);
    }

    /**
     * Finds the post with the same id and copies only its like field, then rebinds the adapter; a
     * post not in the list changes nothing.
     */
    private void refreshResetPost(PostData data) {
        if (data != null && postList != null && postList.data.size() > 0) {
            for (PostData postData : postList.data) {

                if (data.id == postData.id) {
                    postData.like = data.like;
                    postsAdapter.setPostList(postList);
                    postsAdapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    private EventListener onSetUser = new EventListener() {

        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onSetUser");
            // A changed user in userStore refetches the profile only, leaving the posts as they
            // are.
            getUserProfile(false);
        }
    };

    private EventListener onUpdateUserPicture = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUpdateUserPicture");
            // Writes into userData, so it expects the profile to be loaded already.
            userData.profile_img = FluxGlobal.getInstance().userStore.getData().profile_img;
            loadHeadImage();
        }
    };

    private EventListener onUpdateUserUsername = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUpdateUserUsername");
            userData.username = FluxGlobal.getInstance().userStore.getData().username;
            nameText.setText(userData.username);
        }
    };

    private EventListener onLikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onLikePost");
            // Like and unlike events both go through refreshResetPost, which updates just the like
            // field of the matching post.
            refreshResetPost((PostData) ((ActionEvent) event).getTarget());
        }

    };

    private EventListener onCreatePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            // Reloads from the start with at least the current count, so a new post shows without
            // dropping posts already loaded.
            getPost(false);
        }
    };

    private EventListener onDeletePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onDeletePost");
            // deletePost also lowers the total, so the placeholder and load-more state are
            // recomputed after it.
            deletePost();
            postsAdapter.setPostList(postList);
            postsAdapter.notifyDataSetChanged();
            updateNoRecordViewState();
            setListViewStatus();
        }
    };

    private EventListener onCreateComment = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            // Unlike the like events, the whole matching PostData is replaced with the event's
            // copy.
            PostData postData = ((PostData) ((ActionEvent) event).getTarget());
            if (postData != null && postList != null && postList.data.size() > 0) {
                for (int i = 0; i < postList.data.size(); i++) {
                    if (postData.id == postList.data.get(i).id) {
                        postList.data.set(i, postData);
                        break;
                    }
                }
            }
            postsAdapter.setPostList(postList);
            postsAdapter.notifyDataSetChanged();
        }
    };

    private EventListener onNewMessage = new EventListener() {
        @Override
        public void onEvent(Event event) {
            PostMessageEvent postEvent = (PostMessageEvent) event;
            // Replaces the matching post with the message's post data; the adapter is refreshed
            // only when the event carries post data.
            if (postList != null && postEvent != null && postEvent.getPostData() != null) {
                for (int i = 0; i < postList.data.size(); i++) {
                    if (postEvent.getPostData().id == postList.data.get(i).id) {
                        postList.data.set(i, postEvent.getPostData());
                        break;
                    }
                }
                Log.d(TAG, "onNewMessage");
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
            }
        }
    };


    private EventListener onUnlikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUnlikePost");
            refreshResetPost((PostData) ((ActionEvent) event).getTarget());
        }

    };

    /**
     * Fired for follow changes made by this fragment's followAction as well as those made on other
     * screens.
     */
    private EventListener onAddMyFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAddFollow");
            refreshFollowStatus();
        }

    };

    private EventListener onRemoveMyFollow = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onRemoveFollow");
            refreshFollowStatus();
        }
    };


    /**
     * Eleven registrations; removeFluxEvents must remove the same listener objects under the same
     * event names.
     */
    private void addFluxEvents() {
        FluxGlobal.getInstance().userStore.addEventListener("set_user", onSetUser);
        FluxGlobal.getInstance().userStore.addEventListener("update_user_picture", onUpdateUserPicture);
        FluxGlobal.getInstance().userStore.addEventListener("update_user_username", onUpdateUserUsername);
        FluxGlobal.getInstance().postStore.addEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.addEventListener("unlike_post", onUnlikePost);
        FluxGlobal.getInstance().postStore.addEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.addEventListener("delete_post", onDeletePost);
        FluxGlobal.getInstance().postStore.addEventListener("create_comment", onCreateComment);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onAddMyFollow);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onRemoveMyFollow);
        FluxGlobal.getInstance().messageStore.addEventListener("new_message", onNewMessage);
    }


    private void removeFluxEvents() {
        FluxGlobal.getInstance().userStore.removeEventListener("set_user", onSetUser);
        FluxGlobal.getInstance().userStore.removeEventListener("update_user_picture", onUpdateUserPicture);
        FluxGlobal.getInstance().userStore.removeEventListener("update_user_username", onUpdateUserUsername);
        FluxGlobal.getInstance().postStore.removeEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("unlike_post", onUnlikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("delete_post", onDeletePost);
        FluxGlobal.getInstance().postStore.removeEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.removeEventListener("create_comment", onCreateComment);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onAddMyFollow);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onRemoveMyFollow);
        FluxGlobal.getInstance().messageStore.removeEventListener("new_message", onNewMessage);
    }

    /**
     * The post to drop comes from postStore's index data; the first match is removed and total
     * lowered, e.g. 10 loaded of 11 becomes 9 of 10 and load-more stays enabled.
     */
    private void deletePost() {
        PostData indexData = FluxGlobal.getInstance().postStore.getIndexData();

        if (indexData != null && postList != null && postList.data != null) {
            for (int i = 0; i < postList.data.size(); i++) {
                PostData tempData = postList.data.get(i);
                if (tempData.id == indexData.id) {
                    postList.data.remove(i);
                    postList.total--;
                    break;
                }
            }
        }
    }

    private void refreshFollowStatus() {
        // For the user's own profile, the follow count is the size of the local follows store,
        // with no request once that store has loaded. Otherwise the profile is fetched again, and
        // for others the follow status too.
        if(isMe && FluxGlobal.getInstance().myFollowsStore.getList() != null){
            followNum.setText(String.valueOf(FluxGlobal.getInstance().myFollowsStore.getList().likes.size()));
        }else {
            getUserProfile(false);
            if (!isMe) {
                getFollowStatus();
            }
        }
    }

    /**
     * Screen tracking starts here and ends in onPause, so each visible period is tracked once.
     */
    @Override
    public void onResume() {
        super.onResume();

        TrackingManager.getInstance().trackScreen(Screen.UserProfile);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.UserProfile);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // For request 104, the photo paths read by SelectImageUtils are handed to
            // CreatePostActivity under postImages.
            switch (requestCode) {
                case 104:
                    ArrayList<String> selectedPhotoList = SelectImageUtils.getSelectedPhotoPaths(data);

                    Intent intent = new Intent(mContext, CreatePostActivity.class);
                    intent.putExtra("postImages", selectedPhotoList);
                    startActivity(intent);

                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fades over a band at the bottom of the header: with header height H and button bottom B,
     * scroll y from H minus B to H fades the button out and the title in. Past H the title is
     * opaque and the button clear; above H minus the title height the defaults return. Positions
     * outside all three ranges leave both alphas unchanged.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        int viewScrollY = listView.getComputedScrollY();
        View tagView;

        if (isShowBackBtn) {
            tagView = backBtnBackground;
        } else {
            tagView = settingBtnBackground;
        }

        // fade the button background out and the title in while the header scrolls away
        if (viewScrollY <= headerLayout.getHeight() && viewScrollY >= (headerLayout.getHeight() - tagView.getBottom())) {
            // Example with H 600 and B 60: y 590 gives tempY 10, button alpha 30 and title alpha
            // 225/255, about 0.88; y 560 gives tempY 40, button alpha 120 clamped to 100 and title
            // alpha 135/255, about 0.53.
            int tempY = headerLayout.getHeight() - viewScrollY;

            int backAlpha = tempY * 3;

            if (backAlpha < 0) {
                backAlpha = 0;
            } else if (backAlpha > 100) {
                backAlpha = 100;
            }
            tagView.getBackground().setAlpha(backAlpha);
            float titleAlpha = (255.0f - (3*tempY)) / 255.0f;
            setTitleAlpha(titleAlpha);

        } else if (viewScrollY > headerLayout.getHeight()) {
            tagView.getBackground().setAlpha(0);
            setTitleAlpha(1.0f);

        } else if (viewScrollY < (headerLayout.getHeight() - titleLayout.getHeight())) {
            tagView.getBackground().setAlpha(BUTTON_DEFAULT_ALPHA);
            setTitleAlpha(0.0f);
        }

        scaleTitleView();

        // Prefetches when three or fewer posts lie past the last visible row, e.g. 10 posts, first
        // 5, visible 3 leaves 2 and asks for more; getPost drops repeats while a request is
        // running.
        if (postList != null && (postList.data.size() - (firstVisibleItem + visibleItemCount)) <= 3) {
            Log.d(TAG, "onScroll getPost");
            getPost(true);
        }
    }

    /**
     * The title bar and its text fade together.
     */
    private void setTitleAlpha(float titleAlpha) {
        titleLayout.setAlpha(titleAlpha);
        titleText.setAlpha(titleAlpha);
    }

    /**
     * The top margin is given in dp and converted to pixels with CommonUtils.dip2px.
     */
    private void setTitleTextParams(int top) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) titleText.getLayoutParams();
        params.setMargins(0, CommonUtils.dip2px(mContext, top), 0, 0);
        titleText.setLayoutParams(params);

    }

    private void scaleTitleView() {
        headerLayout.getTop();
    }

    /**
     * Opens the image viewer on a one-image list at index 0, using the profile image URL, or the
     * literal key user_default_image when there is no profile or no image. The cast holds because
     * images is created as an ArrayList.
     */
    private void gotoHeadImage() {
        Intent intent = new Intent(mContext, PostCommonActivity.class);
        intent.putExtra("category", 0);
        intent.putExtra("selectIndex", 0);

        List<ImageData> images = new ArrayList<>();

        String imagePath = "user_default_image";

        if (userData != null) {
            if(userData.profile_img != null && !userData.profile_img.isEmpty()){
                imagePath = userData.profile_img;
            }
        }

        images.add(new ImageData(imagePath, 0, 0));

        intent.putParcelableArrayListExtra("postImages", (ArrayList<? extends Parcelable>) images);
        intent.putExtra("fromCreatePost",false);

        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
    }
}
