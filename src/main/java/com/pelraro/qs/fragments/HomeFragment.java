/*
 * Shows the home screen: a pull-to-refresh post list under a header that holds a sliding ad banner
 * and a channel grid. onCreate subscribes to the post store's like, unlike, create and delete
 * events, and onDestroy unsubscribes them. The list first shows posts saved in preferences. The
 * first onResume fetches posts with a loading dialog, and later refreshes and load-more requests
 * also go through getPost, which updates postList, sends it to the store and redraws the adapter.
 * A Timer moves the banner to the next page on the UI thread at the interval taken from AppGlobal.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.activity.adapter.BannerAdapter;
import com.pelraro.qs.activity.adapter.ChannelGridAdapter;
import com.pelraro.qs.activity.adapter.UserPostsAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.LinkUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.DotsView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.NoScrollGridView;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首頁
 */
public class HomeFragment extends BaseFragment implements XListView.IXListViewListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "HomeFragment";

    private XListView postListView;
    private ViewPager adPager;
    private DotsView dotsView;

    private LoadingDialog loadingDialog;
    private BannerAdapter bannerAdapter;
    private ChannelGridAdapter channelAdapter;
    private UserPostsAdapter postsAdapter;

    /**
     * Posts on screen; a refresh replaces this list and load more appends to its data, and
     * updatePostData hands it to the adapter.
     */
    private PostList postList;
    /**
     * Created by startSlideBanner and cancelled by stopSlideBanner.
     */
    private Timer adTimer;
    /**
     * Makes onResume fetch posts only once for each fragment instance.
     */
    private boolean isLoad = false;

    // --------------- 事件註冊 ---------------
    private EventListener onLikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onLikePost");
            // Reloads from offset 0 without the dialog; with loadMorePost false, the count equals
            // the posts already shown, so the list keeps its length.
            getPost(true, false, false);
        }
    };

    private EventListener onUnlikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUnlikePost");
            // Only redraws from the current postList, with no request.
            updatePostData();
        }
    };

    private EventListener onDeletePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onDeletePost");
            // Skips when there is no list yet; otherwise takes the store's current list as the
            // shown data.
            if(postList != null){
                postList.data = FluxGlobal.getInstance().postStore.getList();
                updatePostData();
            }
        }
    };

    private EventListener onCreatePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            // Reloads the first 10 posts from offset 0.
            getPost(true, true, false);
        }
    };

    // --------------- Lifecycle ---------------

    /**
     * Returns a new instance of this fragment.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners live as long as the fragment, not its view, and are removed in onDestroy.
        addFluxEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so BannerTask stops running after the fragment is gone.
        stopSlideBanner();
        removeFluxEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home, container, false);

        postListView = (XListView) rootLayout.findViewById(R.id.home_postListView);
        postListView.setPullRefreshEnable(true);
        // Load more stays off until a fetch shows the server has more posts than are shown.
        postListView.setPullLoadEnable(false);

        ImageButton createPostButton = (ImageButton) rootLayout.findViewById(R.id.home_createPostButton);

        View header = inflater.inflate(R.layout.post_list_header, null);
        adPager = (ViewPager) header.findViewById(R.id.adPager);
        dotsView = (DotsView) header.findViewById(R.id.bannerPageIndicator);
        iniAdPagerView();

        NoScrollGridView gridView = (NoScrollGridView) header.findViewById(R.id.homeChannel);
        channelAdapter = new ChannelGridAdapter(mContext);
        gridView.setAdapter(channelAdapter);

        // Shows the list saved by the last refresh at once, before any network request.
        postList = PreferencesUtils.loadPostList(mContext);
        postListView.addHeaderView(header);
        postsAdapter = new UserPostsAdapter(mContext);
        postsAdapter.setCategory(UserPostsAdapter.PostCategory.MainPage);
        postsAdapter.setPostList(postList);
        postListView.setAdapter(postsAdapter);
        // Pull-to-refresh calls onRefresh, and load more calls onLoadMore.
        postListView.setXListViewListener(this);

        createPostButton.setOnClickListener(this);
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_createPostButton:
                TrackingManager.getInstance().trackAction(Screen.MainPage, Action.Click, Label.ButtonPublish);
                createPost();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offset 0 and count 10, so the list is replaced by the newest 10 posts.
        getPost(true, true, false);
    }

    @Override
    public void onLoadMore() {
        // Offset is the adapter count and count is 10; with 20 posts shown, it asks for posts 20
        // to 29 and appends them.
        getPost(false, true, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator in step with the page, whether the user swiped or the timer moved
        // it.
        dotsView.selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void iniAdPagerView() {
        List<AdData> adList = AppGlobal.getInstance().adList;
        // With no ads, the pager gets no adapter, no timer and no page listener.
        if (adList != null && adList.size() > 0) {
            List<View> views = new ArrayList<View>();
            for (final AdData data : adList) {
                // Null entries are skipped, so views can be shorter than adList.
                if(data != null) {
                    ImageView image = new ImageView(mContext);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoaderUtils.displayImage(data.img, image, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.CENTER_INSIDE, R.mipmap.image_loading);
                    image.setClickable(true);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // data is final, so each listener keeps its own ad.
                            TrackingManager.getInstance().trackAction(Screen.MainPage, Action.Click, Label.ButtonBanner, data.id);
                            bannerClick(data);
                        }
                    });
                    views.add(image);
                }
            }

            bannerAdapter = new BannerAdapter(views);
            adPager.setAdapter(bannerAdapter);

            // Dots and auto sliding are used only with two or more images; with a single image the
            // dots are hidden.
            if (views.size() > 1) {
                dotsView.setNumberOfPage(views.size());
                dotsView.setDotRessource(R.mipmap.dot_selected, R.mipmap.dot_unselected);
                dotsView.selectDot(0);
                startSlideBanner();
            } else {
                stopSlideBanner();
                dotsView.setVisibility(View.GONE);
            }

            // onPageSelected then drives the dots for every page change.
            adPager.addOnPageChangeListener(this);
        }

    }

    private void bannerClick(AdData data) {
        // Link types other than Web and Place do nothing.
        LinkUtils.LinkType linkType = LinkUtils.getType(data.link);
        if (linkType == LinkUtils.LinkType.Web) {
            gotoWebView(data.link, "");
        } else if (linkType == LinkUtils.LinkType.Place) {
            String poiID = LinkUtils.getId(data.link, linkType);
            gotoPoiDetail(poiID);
        }
    }

    private void startSlideBanner() {
        // Each call cancels any earlier Timer before making a new one.
        stopSlideBanner();
        adTimer = new Timer();
        // adInterval is taken as seconds: 5 gives 5000 ms, so the first slide comes after 5 s and
        // then every 5 s.
        long delay = AppGlobal.getInstance().adInterval * 1000;

        // With a zero or negative interval, the Timer exists but has nothing scheduled.
        if (delay > 0) {
            adTimer.scheduleAtFixedRate(new BannerTask(), delay, delay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.MainPage);
        // Only the first resume loads from the network; later resumes only track the screen.
        if (!isLoad) {
            getPost(true, true, true);
            isLoad = true;
        }
    }

    private void stopSlideBanner() {
        // Cancelling stops future runs, but the field is not cleared; startSlideBanner later
        // replaces it.
        if (adTimer != null)
            adTimer.cancel();
    }

    private class BannerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, while the pager must be changed on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppGlobal.getInstance().adList.size() > 0) {
                        // Wraps to the first page; with 3 ads on page 2, the next page is (2+1)%3
                        // = 0.
                        int nextID = (adPager.getCurrentItem() + 1) % AppGlobal.getInstance().adList.size();
                        adPager.setCurrentItem(nextID);
                    }
                }
            });
        }
    }

    private void getPost(final boolean refreshPost, boolean loadMorePost, boolean isShowLoading) {
        // Offline, it shows a toast and stops the refresh and load-more indicators so they do not
        // keep spinning.
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            restorePostListLoadLayout();
        } else {
            // The adapter count is the offset for load more; a refresh overrides it with 0.
            int postOffset = postsAdapter.getCount();

            if (refreshPost) {
                postOffset = 0;
            }
            if (isShowLoading) {
                showLoading();
            }
            // When loadMorePost is false, it fetches as many posts as are shown; with 25 posts
            // shown and a like event, it requests offset 0 and count 25.
            int postCount = loadMorePost ? 10 : postsAdapter.getCount();

            APIManager.getInstance().getPosts(null, null, postOffset, postCount, new APIResponseTask<PostList>(new APICallback<PostList>() {
                @Override
                public void onSuccess(PostList result) {
                    hideLoading();
                    restorePostListLoadLayout();

                    // A refresh replaces the list and saves it, which is what onCreateView shows
                    // next time; other requests append to the current data.
                    if (refreshPost) {
                        postList = result;

                        PreferencesUtils.savePostList(mContext, result);
                    } else {
                        postList.data.addAll(result.data);
                    }

                    // Sends the merged data to the post store, so onDeletePost and other store
                    // readers see the same list.
                    ActionCreators.invoke(FluxGlobal.getInstance().postStore, "set_post_list", postList.data);

                    // Load more is enabled only while some posts are shown and fewer than
                    // result.total; 10 of 35 enables it, and 35 of 35 disables it.
                    if ((postList.data.size() > 0) && (postList.data.size() < result.total)) {
                        postListView.setPullLoadEnable(true);
                    } else {
                        postListView.setPullLoadEnable(false);
                    }

                    updatePostData();
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    restorePostListLoadLayout();
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }
            }));
        }
    }

    private void createPost() {
        // When logged out, it restarts MainActivity with isGotoLogin set and finishes the current
        // activity.
        if (UserManager.getInstance().isLogged()) {
            Intent intent = new Intent(mContext, CreatePostActivity.class);
            startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
        } else {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("isGotoLogin", true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void updatePostData() {
        // Gives the adapter the current postList, which a refresh may have replaced, and then
        // redraws.
        postsAdapter.setPostList(postList);
        postsAdapter.notifyDataSetChanged();
    }

    private void restorePostListLoadLayout() {
        // Stops both indicators, whichever action started the load.
        postListView.stopLoadMore();
        postListView.stopRefresh();
    }

    private void showLoading() {
        // The dialog is created on first use and reused afterwards.
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // ---------------- Navigation ------------------------

    private void gotoWebView(String url, String tagString) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("titleString", tagString);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private void gotoPoiDetail(String POI_ID) {
        Intent intent = new Intent(mContext, PostCommonActivity.class);
        intent.putExtra("category", 2);
        intent.putExtra("poiID", POI_ID);
        startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    // --------------------------------------------------

    private void addFluxEvents() {
        // Each event name and listener instance must match the calls in removeFluxEvents, or the
        // removal there leaves these listeners registered.
        FluxGlobal.getInstance().postStore.addEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.addEventListener("unlike_post", onUnlikePost);
        FluxGlobal.getInstance().postStore.addEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.addEventListener("delete_post", onDeletePost);
    }

    private void removeFluxEvents() {
        FluxGlobal.getInstance().postStore.removeEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("unlike_post", onUnlikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.removeEventListener("delete_post", onDeletePost);
    }
}
