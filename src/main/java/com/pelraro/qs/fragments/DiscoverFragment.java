/*
 * Shows the discovery feed: a pull-to-refresh list of posts fetched ten at a time from APIManager,
 * with an ad banner header and a topic header above it. getPost is the one load path. The first
 * view creation, pull refresh, pull-up, scroll-ahead prefetch, post-creation refresh and the
 * reload after an image cache clear all call it. It keeps a single request in flight through
 * isLoadingPost, and it either replaces or appends to postList. Successful results are pushed into
 * the shared post store. Listeners registered on the post, message and follow stores between
 * onCreate and onDestroy patch postList and redraw the adapter. A greenrobot EventBus subscription
 * reloads topics after a city is selected and marks a full reload for when the fragment is next
 * shown after an image cache clear.
 */
package com.pelraro.qs.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.PostListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.Events.bus.ClearImageLoaderCacheCompleteCommand;
import com.pelraro.qs.flux.Events.bus.OnSelectCityDoneCommand;
import com.pelraro.qs.flux.Events.bus.QSBusEvent;
import com.pelraro.qs.flux.Events.bus.QSCommand;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.qs.widget.biz.DiscoveryAdBanner;
import com.pelraro.qs.widget.biz.FirstLaunchTipsDialog;
import com.pelraro.qs.widget.biz.GZDiscoveryTopicHeader;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own XListView's refresh/load-more listener and scroll listener.
 */
public class DiscoverFragment extends BaseFragment implements XListView.IXListViewListener, AbsListView.OnScrollListener {
    public final static String TAG = "DiscoverFragment";

    @Bind(R.id.home_postListView) XListView postListView;

    /**
     * How many unseen rows may remain below the last visible row before onScroll prefetches the
     * next page.
     */
    private final static int POST_REFRESH_COUNT = 3;

    /**
     * Raised by one on each prefetch. onScroll requires totalItemCount above listScrollIndex*10 +
     * POST_REFRESH_COUNT, so after two prefetches a third needs more than 23 rows.
     */
    private int listScrollIndex = 0;    //0表示当前位置不滚动,1-x表示滚动x个10
    private boolean createPostRefresh = false;    //是否发帖后立即更新
    /**
     * Current feed. A refresh replaces it and a page load appends to it. It is read from
     * preferences only when a request fails before anything has loaded, and stays null until then.
     * It lives with the fragment, not with its view.
     */
    private PostList postList;
    private PostListAdapter postsAdapter;
    /**
     * True while a getPost request is outstanding. Both callbacks clear it, and getPost drops
     * calls made in the meantime.
     */
    private boolean isLoadingPost = false;
    private LoadingDialog loadingDialog;

    private DiscoveryAdBanner mDiscoveryAdBanner;
    private GZDiscoveryTopicHeader mGzDiscoveryTopicHeader;


    public static DiscoverFragment newInstance() {
        DiscoverFragment fragment = new DiscoverFragment();
        return fragment;
    }

    /**
     * Read and cleared in onResume. A value set before the view exists is cleared in
     * onViewCreated, whose own full load covers it.
     */
    public void setCreatePostRefresh(boolean refresh){
        this.createPostRefresh = refresh;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Store listeners are tied to onCreate/onDestroy rather than to the view, so they stay
        // active while no view exists.
        addFluxEvents();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy");
        // Removal must pass the same listener instances that addFluxEvents registered.
        removeFluxEvents();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.fragment_home, container, false);

        ButterKnife.bind(this, rootLayout);

        //init ad banner
        mDiscoveryAdBanner = new DiscoveryAdBanner(getActivity());
        mGzDiscoveryTopicHeader = new GZDiscoveryTopicHeader(getActivity());

        // 添加轮播图位头部
        postListView.addHeaderView(mDiscoveryAdBanner);
        // 添加话题位头部
        postListView.addHeaderView(mGzDiscoveryTopicHeader);

        postListView.setPullRefreshEnable(true);
        postsAdapter = new PostListAdapter(mContext);
        postsAdapter.setCategory(PostListAdapter.PostCategory.Discovery);
        postListView.setXListViewListener(this);
        postListView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.post_divider_gray)));
        postListView.setDividerHeight(CommonUtils.dip2px(getActivity(), 0.5f));
        postListView.setOnScrollListener(this);
        // postList is null on the first creation. When the view is recreated later, the list
        // loaded earlier is shown again until the new request returns.
        postsAdapter.setPostList(postList);
        postListView.setAdapter(postsAdapter);
        // Pull-up loading stays disabled until postList holds a partial feed.
        setListViewLoadEnable();

        return rootLayout;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onViewCreated");
        //发帖加载
        if(createPostRefresh){
            createPostRefresh = false;
        }

        // Full reload from offset 0 with the loading dialog. It runs whether or not
        // createPostRefresh was set.
        getPost(true, true, true);

        listScrollIndex = 0;

        showFirstLaunchDiscoveryTips();

        getTopics();
    }

    //pull refresh, explore listview
    @Override
    public void onRefresh() {
        // Pull refresh reloads from offset 0 without the dialog. The list's refresh header is
        // stopped through restorePostListLoadLayout when the request ends or is skipped.
        Log.d(TAG, "onRefresh getPost");
        getPost(true, true, false);
        getTopics();

        //refresh ad
        mDiscoveryAdBanner.getDiscoverAds();
    }

    // pull up to load more data
    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore getPost");
        TrackingManager.getInstance().trackAction(Screen.Discovery, Action.Scroll, Label.ButtonDiscovery);
        // Appends the next ten posts, starting at offset postsAdapter.getCount().
        getPost(false, true, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading is paused only while a finger drags the list. It resumes on fling and when
        // the list stops.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoaderUtils.resumeLoading();
                break;
            // 正在滚动
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                ImageLoaderUtils.pauseLoading();
                break;
            // 手指抬起，但是屏幕还在滚动状态
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                ImageLoaderUtils.resumeLoading();
                break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //广场数据监听滚动
        try{
            //当到底部时最后一条显示不全的情况，提前拉取数据
            if (totalItemCount - (firstVisibleItem + visibleItemCount) <= POST_REFRESH_COUNT &&
                    totalItemCount > listScrollIndex * 10 + POST_REFRESH_COUNT &&
                    totalItemCount < postList.total)
            {
                // Example: listScrollIndex 0, postList.total 50, 14 rows with rows 9 to 11
                // visible. 14-12=2 is at most 3, 14 > 3 and 14 < 50, so a page is requested and
                // the index becomes 1.
                listScrollIndex++;
                Log.d(TAG, "onScroll getPost");
                getPost(false, true, false);
            }
        }
        catch (Exception e) {
            // postList stays null until a load succeeds or the cache is read, so reading
            // postList.total throws before then. That exception is only logged and no prefetch
            // happens.
            Log.d(TAG, "onScroll Exception");
        }

    }

    @Override
    public void refreshToTop() {
        // Only scrolls to the first row; nothing is reloaded.
        postListView.setSelection(0);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume:" + new Date().toString());
        super.onResume();
        Log.d(TAG, "onResume");

        if(createPostRefresh){
            Log.d(TAG, "createPostRefresh getPost");
            // Set through setCreatePostRefresh; this jumps to the top and reloads the first page
            // with the dialog.
            refreshAndToTop();
        }
        createPostRefresh = false;

        // Banner sliding runs only while the fragment is resumed; onPause stops it.
        mDiscoveryAdBanner.startSlideBanner();

    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        mDiscoveryAdBanner.stopSlideBanner();
    }

    private void refreshAndToTop(){
        // Redraws the current rows and moves to the top first, because the reload below answers
        // asynchronously.
        postsAdapter.notifyDataSetChanged();
        postListView.setSelection(0);
        getPost(true, true, true);
    }

    /**
     * refreshPost selects offset 0 and replaces the feed instead of appending. With loadMorePost
     * false, the request asks for as many posts as the adapter holds rather than ten. Each early
     * return still stops the list's refresh and load-more indicators so they stop spinning.
     */
    private void getPost(final boolean refreshPost, final boolean loadMorePost, boolean isShowLoading){
        if (!NetworkUtils.isConnected(mContext)){
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            restorePostListLoadLayout();
            return;
        }

        //正在加载时不重复请求
        if (isLoadingPost){
            restorePostListLoadLayout();
            return;
        }

        // Set before the request, so a prefetch from onScroll and a pull-up at the same moment
        // send only one request.
        isLoadingPost = true;
        // Example: with 20 posts in the adapter, load more asks for offset 20 and count 10, while
        // a refresh asks for offset 0 and count 10.
        int postOffset = postsAdapter.getCount();
        int loadCount = 10;

        if (refreshPost) {
            postOffset = 0;
        }

        if(isShowLoading) {
            showLoading();
        }

        if(!loadMorePost){
            loadCount = postsAdapter.getCount();
        }

        APIManager.getInstance().getPosts(null, null, postOffset, loadCount, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess(PostList result) {
                hideLoading();
                restorePostListLoadLayout();
                // A refresh replaces the whole feed, total included, and caches it for the
                // fallback in onFail. A page load keeps the old total and appends only data.
                if (refreshPost) {
                    postList = result;
                    PreferencesUtils.savePostList(mContext, result);
                }
                else {
                    postList.data.addAll(result.data);
                }

                setListViewLoadEnable();
                // Publishes the merged list to the shared post store. The delete, comment and
                // message listeners later copy the store's list back.
                ActionCreators.invoke(FluxGlobal.getInstance().postStore, "set_post_list", postList.data);
                updatePostData();

                isLoadingPost = false;
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                setListViewLoadEnable();

                restorePostListLoadLayout();
                CommonUtils.showToast(mContext, e.getLocalizedMessage());

                // The cached list is used only when nothing has loaded yet. Otherwise the existing
                // feed is kept, so a failed page load leaves it unchanged.
                if (postList == null){
                    postList = PreferencesUtils.loadPostList(mContext);
                }
                updatePostData();
                isLoadingPost = false;
            }

        }));
    }

    private void setListViewLoadEnable(){
        // Example: 20 of 35 posts loaded enables pull-up; 35 of 35, an empty list or a null list
        // disables it.
        if (postList != null && postList.data.size() > 0 && postList.data.size() < postList.total) {
            postListView.setPullLoadEnable(true);

        } else {
            postListView.setPullLoadEnable(false);
        }
    }

    private void updatePostData(){
        // The adapter is handed postList again because a refresh replaces it with a new object.
        postsAdapter.setPostList(postList);
        postsAdapter.notifyDataSetChanged();

    }

    private void restorePostListLoadLayout(){
        postListView.stopLoadMore();
        postListView.stopRefresh();
    }

    private void showLoading(){
        // The dialog is created on first use and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading(){
        // When no dialog was ever created, nothing happens, including the mListener call.
        // Otherwise onButtonClick(0, 3) follows each dismiss.
        if (loadingDialog != null) {
            loadingDialog.dismiss();

            if (mListener != null){
                mListener.onButtonClick(0, 3);
            }
        }
    }

    private void refreshResetPost(PostData p) {
        // Returns without change for a null post, an unloaded feed or an empty feed.
        if(p == null || postList == null || postList.data.size() <= 0) {
            return;
        }

        for(PostData post : postList.data) {
            // Only the like field of the first post with the same id is copied, and the adapter is
            // then redrawn once.
            if(p.id == post.id) {
                post.like = p.like;
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
                return;
            }
        }

    }

    private EventListener onLikePost = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Log.d(TAG, "onLikePost");
            // Like and unlike events carry the changed PostData as their target; any other target
            // type makes this cast throw.
            ActionEvent event = (ActionEvent)e;
            PostData post = (PostData)event.getTarget();

            refreshResetPost(post);
        }
    };

    private EventListener onUnlikePost = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Log.d(TAG, "onUnlikePost");
            ActionEvent event = (ActionEvent)e;
            PostData post = (PostData)event.getTarget();

            refreshResetPost(post);
        }
    };

    private EventListener onDeletePost = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Log.d(TAG, "onDeletePost");
            // The list is replaced with the store's list once postList has been loaded, like the
            // comment and message handlers.
            if(postList != null){
                postList.data = FluxGlobal.getInstance().postStore.getList();
                updatePostData();
            }
        }
    };

    private EventListener onCreatePost = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Log.d(TAG, "onCreatePost");
            Log.d(TAG, "onCreatePost getPost");
        }
    };

    private EventListener onCreateComment = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if(postList != null){
                // Only data is replaced; postList.total keeps the value from the last refresh.
                postList.data = FluxGlobal.getInstance().postStore.getList();
                updatePostData();
            }
            Log.d(TAG, "onCreateComment");
        }
    };

    private EventListener onNewMessage = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if(postList != null){
                postList.data = FluxGlobal.getInstance().postStore.getList();
                updatePostData();
            }
            Log.d(TAG, "onNewMessage");
        }
    };

    private EventListener onFollowUser = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if(postList != null){
                ActionEvent event = (ActionEvent)e;
                LikeData data = (LikeData)event.getTarget();
                for(PostData p : postList.data) {
                    // Every post by the followed author is marked, not only the first match.
                    if(data.objectId.equals(p.created_by.id)) {
                        p.is_liked_author = true;
                    }
                }
                updatePostData();
            }
            Log.d(TAG, "onFollowUser");
        }
    };

    private EventListener onUnfollowUser = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if(postList != null){
                ActionEvent event = (ActionEvent)e;
                LikeData data = (LikeData)event.getTarget();
                for(PostData p : postList.data) {
                    if(data.objectId.equals(p.created_by.id)) {
                        // Mirrors onFollowUser, clearing the flag on every post by that author.
                        p.is_liked_author = false;
                    }
                }
                updatePostData();
            }
            Log.d(TAG, "onUnfollowUser");
        }
    };

    /**
     * Each listener is held in a field so the same instance can be passed to removeFluxEvents. The
     * event names there must match these exactly.
     */
    private void addFluxEvents(){
        //广场event
        FluxGlobal.getInstance().postStore.addEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.addEventListener("unlike_post", onUnlikePost);

        FluxGlobal.getInstance().postStore.addEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.addEventListener("delete_post", onDeletePost);

        //all other event may to refresh posts
        FluxGlobal.getInstance().postStore.addEventListener("create_comment", onCreateComment);
        // Although new_message comes from the message store, its handler copies the post store's
        // list.
        FluxGlobal.getInstance().messageStore.addEventListener("new_message", onNewMessage);
        // Follow changes patch posts locally and never read the post store.
        FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onFollowUser);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onUnfollowUser);
    }

    private void removeFluxEvents(){
        FluxGlobal.getInstance().postStore.removeEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("unlike_post", onUnlikePost);

        FluxGlobal.getInstance().postStore.removeEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.removeEventListener("delete_post", onDeletePost);

        FluxGlobal.getInstance().postStore.removeEventListener("create_comment", onCreateComment);
        FluxGlobal.getInstance().messageStore.removeEventListener("new_message", onNewMessage);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onFollowUser);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onUnfollowUser);

    }

    public void showFirstLaunchDiscoveryTips()
    {
        // Shown only while attached, and only when FirstLaunchTipsDialog reports that the tips are
        // still due; saveToPreference is chained before show.
        if (!isDetached()) {
            if (FirstLaunchTipsDialog.isNeedToShowDiscoveryTips(mContext)) {
                FirstLaunchTipsDialog.build(mContext)
                        .setType(FirstLaunchTipsDialog.TipsDialogType.DiscoveryTips)
                        .saveToPreference()
                        .show();
            }
        }
    }

    public void getTopics(){
        // The header view loads its own topics; this fragment only triggers it.
        mGzDiscoveryTopicHeader.getTopics();
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread, which is not necessarily
     * the main one.
     */
    @Subscribe
    public void onEventMainThread(QSBusEvent event) {
        Log.d(TAG, "onEventMainThread");

        final QSCommand command = event.getCommand();

        if (command instanceof OnSelectCityDoneCommand) {
            getTopics();
        } else if (command instanceof ClearImageLoaderCacheCompleteCommand) {
            // A cache clear does not reload at once; the reload waits until onHiddenChanged
            // reports the fragment visible.
            clearImageCacheFlag = true;
        }
    }

    //reload topics and posts once the image cache has been cleared
    private boolean clearImageCacheFlag = false;

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        Log.d(TAG, "onHiddenChanged hidden = " + isHidden);
        // onHiddenChanged fires only for show/hide transactions, so onResume alone does not run
        // the pending reload.
        if (!isHidden) {
            onImageCacheClearCompleted();
        }
    }

    private void onImageCacheClearCompleted() {
        if (clearImageCacheFlag) {
            Log.i(TAG, "clear image loader cache,so reload again!");
            getPost(true, true, true);
            getTopics();
            mDiscoveryAdBanner.getDiscoverAds();
            // Cleared right after starting the reloads; getPost is asynchronous, so this does not
            // wait for the posts.
            clearImageCacheFlag = false;
        }
    }


}
