/*
 * Shows a paged list of posts for one tag and keeps it in step with app-wide post, message and
 * follow events. It can also show topic and campaign banners above the list. `getPost` asks the
 * API for the next 10 posts, starting at the number already held in `postList`, and appends the
 * result. Load-more pulls and scrolling near the end both trigger it, and `isLoadingPost` lets
 * only one request run at a time. Store listeners are registered in `onCreate` and removed in
 * `onDestroy`. Like, unlike, comment, message and follow events patch matching entries in
 * `postList` and redraw the adapter. Like, post and delete changes also refetch the topic data
 * that feeds the banners.
 */
package com.pelraro.qs.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.PostListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.TopicDataByTag;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.Events.PostMessageEvent;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.qs.widget.biz.CampaignsEntranceBanner;
import com.pelraro.qs.widget.biz.HotTopicBanner;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.pelraro.sdk.social.SocialManager;

/**
 * The fragment serves as its own `XListView` listener for load-more and its own scroll listener,
 * which prefetches before the last row is reached.
 */
public class TagPostFragment extends BaseFragment implements
        XListView.IXListViewListener, AbsListView.OnScrollListener {
    private static final String TAG = "TagPostFragment";

    private XListView listView;
    private LoadingDialog loadingDialog;
    private PostListAdapter postsAdapter;

    /**
     * Holds every page loaded so far. Null means nothing is loaded yet, so the next request starts
     * at offset 0; `refreshPosts` sets it back to null to restart paging.
     */
    private PostList postList;
    private HotTopicBanner mBanner;
    private CampaignsEntranceBanner mCampaignBanner;

    /**
     * Read from the arguments. When true, `onCreateView` builds both banners, the adapter uses the
     * HotTopic category, and `refreshTopicHeader` is allowed to refetch counts.
     */
    private boolean isBannerShown = false;
    private TopicDataByTag mTopicDataByTag;
    /**
     * Set only through `setTopicId`, so it must be called before `onCreateView` for the campaign
     * banner to receive it. It is also the id used when refetching topic counts.
     */
    private String mTopicId;

    private String postTag;

    /**
     * Set just before a page request and cleared in both callbacks. Without it, `onScroll`, which
     * fires repeatedly, would send several requests at the same offset and append the same page
     * more than once.
     */
    private boolean isLoadingPost = false;

    /**
     * Like and unlike events carry the updated post; only its like field is copied onto the
     * matching entry, then the banner counts are refetched.
     */
    private EventListener onLikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onLikePost");
            refreshResetPost((PostData) ((ActionEvent) event).getTarget());
            refreshTopicHeader();
        }
    };
    private EventListener onUnlikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUnlikePost");
            refreshResetPost((PostData) ((ActionEvent) event).getTarget());
            refreshTopicHeader();
        }
    };
    /**
     * A new post restarts paging from offset 0 so it shows up, rather than patching the list in
     * place.
     */
    private EventListener onCreatePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            refreshPosts();
            refreshTopicHeader();
        }
    };
    private EventListener onDeletePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onDeletePost");
            // The delete event's target is not used; the deleted post is read from the post
            // store's index data.
            PostData postData = FluxGlobal.getInstance().postStore.getIndexData();
            if (postData != null && postList != null && postList.data.size() > 0) {
                for (int i=0; i<postList.data.size(); i++) {
                    // Removes the first entry whose id matches. The break stops the loop right
                    // after `remove`, so the shifted indexes are never visited.
                    if (postData.id == postList.data.get(i).id) {
                        postList.data.remove(i);
                        break;
                    }
                }
            }
            // The adapter is redrawn even when no entry matched, for example when `postList` is
            // still null.
            postsAdapter.setPostList(postList);
            postsAdapter.notifyDataSetChanged();
            refreshTopicHeader();
        }
    };
    private EventListener onCreateComment = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            PostData postData = (PostData) ((ActionEvent) event).getTarget();
            if (postData != null && postList != null && postList.data.size() > 0) {
                for (int i=0; i<postList.data.size(); i++) {
                    if (postData.id == postList.data.get(i).id) {
                        // Replaces the whole entry with the event's post object, unlike
                        // `refreshResetPost`, which copies only the like field.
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
            PostMessageEvent postMessageEvent = (PostMessageEvent) event;
            // Nothing is patched or redrawn until at least one page has been loaded.
            if (postList != null && postMessageEvent != null && postMessageEvent.getPostData() != null) {
                for (int i=0; i<postList.data.size(); i++) {
                    if (postMessageEvent.getPostData().id == postList.data.get(i).id) {
                        postList.data.set(i, postMessageEvent.getPostData());
                        break;
                    }
                }
                Log.d(TAG, "onNewMessage");
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
            }
        }
    };

    private EventListener onFollowUser = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (postList != null) {
                // The follow event's target is a `LikeData` whose `objectId` is compared with each
                // post's author id. There is no break, so every post by that author is flagged.
                LikeData likeData = (LikeData) ((ActionEvent) event).getTarget();
                for (PostData post : postList.data) {
                    if (likeData.objectId.equals(post.created_by.id)) {
                        post.is_liked_author = true;
                    }
                }
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
            }
            Log.d(TAG, "onFollowUser");
        }
    };

    private EventListener onUnfollowUser = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (postList != null) {
                LikeData likeData = (LikeData) ((ActionEvent) event).getTarget();
                for (PostData post : postList.data) {
                    if (likeData.objectId.equals(post.created_by.id)) {
                        post.is_liked_author = false;
                    }
                }
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
            }
            Log.d(TAG, "onUnfollowUser");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "TagPostFragment onCreate!");
        super.onCreate(savedInstanceState);
        // Listeners are registered once per fragment instance; `removeFluxEvents` in `onDestroy`
        // detaches the same listener objects.
        addFluxEvents();
        if (getArguments() != null) {
            postTag = getArguments().getString("postTag");
            isBannerShown = getArguments().getBoolean("is_topic_banner_shown");
        }

        // Only the banner factory stores "topic_by_tag"; the plain factory leaves
        // `mTopicDataByTag` null.
        if (getArguments().getSerializable("topic_by_tag") != null) {
            mTopicDataByTag = (TopicDataByTag) getArguments().getSerializable("topic_by_tag");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.TagDetails);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.TagDetails);
    }

    @Override
    public void onDestroy() {
        removeFluxEvents();
        SocialManager.getInstance().removeListener();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Banner variant: the query tag comes from the topic's `convertTagsString`, and the topic
     * object is kept for the banner name and counts.
     */
    public static TagPostFragment newInstance(TopicDataByTag tag, boolean isBannerShown) {
        TagPostFragment fragment = new TagPostFragment();
        Bundle args = new Bundle();
        args.putSerializable("topic_by_tag", tag);
        args.putBoolean("is_topic_banner_shown", isBannerShown);
        args.putString("postTag", tag.convertTagsString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Plain variant: only the tag is stored, so `isBannerShown` stays false and no topic data is
     * used.
     */
    public static TagPostFragment newInstance(String topicTag) {
        TagPostFragment fragment = new TagPostFragment();
        Bundle args = new Bundle();
        args.putString("postTag", topicTag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so it can be chained after `newInstance`. The id is kept only in a field, not
     * in the arguments bundle.
     */
    public TagPostFragment setTopicId(String topicId) {
        mTopicId = topicId;
        return this;
    }

    /**
     * Runs after `onCreateView`, so `listView` and `postsAdapter` already exist when `getPost`
     * uses them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoading();
        getPost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_posts, container, false);

        listView = (XListView) view.findViewById(R.id.tag_post_list_view);
        getActivity().setTitle(postTag);
        if (isBannerShown) {
            mBanner = new HotTopicBanner(getContext());
            mCampaignBanner = new CampaignsEntranceBanner(getContext(), mTopicId);
        }
        // Must follow banner construction; with `isBannerShown` false it does nothing.
        initBanner();
        // Both pull modes start off; load-more is enabled only after a loaded page shows that more
        // posts remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.post_divider_gray)));
        // The 0.5 dp divider height is converted to pixels for the current screen density.
        listView.setDividerHeight(CommonUtils.dip2px(getActivity(), 0.5f));
        listView.setOnScrollListener(this);

        postsAdapter = new PostListAdapter(mContext);
        if (isBannerShown) {
            postsAdapter.setCategory(PostListAdapter.PostCategory.HotTopic);
        } else {
            postsAdapter.setCategory(PostListAdapter.PostCategory.TagPost);
        }
        // On first creation `postList` is still null; `getPost` fills it and redraws later.
        postsAdapter.setPostList(postList);
        listView.setAdapter(postsAdapter);

        return view;
    }

    /**
     * Copies the topic name and the like and post totals into the banner, and requires
     * `mTopicDataByTag` to be non-null whenever `isBannerShown` is true.
     */
    private void initBanner() {
        if (isBannerShown) {
            if (mTopicDataByTag.name != null) {
                mBanner.setTopic(mTopicDataByTag.name);
            }
            mBanner.setDescription(String.valueOf(mTopicDataByTag.total_likes), String.valueOf(mTopicDataByTag.total_posts));

            // Both banners are removed before they are added again, because getTopicTags calls
            // this again after each like, post or comment change.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(mBanner);
                listView.removeHeaderView(mCampaignBanner);
            }

            listView.addHeaderView(mBanner);
            listView.addHeaderView(mCampaignBanner);
        }
    }



    @Override
    public void onStop() {
        // Dismisses any open loading dialog so it does not stay up while the fragment is stopped.
        hideLoading();
        super.onStop();
    }

    private void getPost() {
        Log.d(TAG, "getPost");
        // When offline, only a toast is shown and the list's loading indicators are reset;
        // `isLoadingPost` is left unchanged because no request starts.
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            hideLoading();
            restorePostListLoadLayout();
            return;
        }

        // A request is already running, so this call only stops the load indicators and lets that
        // request append its page.
        if (isLoadingPost) {
            restorePostListLoadLayout();
            return;
        } else {
            isLoadingPost = true;
        }

        // The offset is the number of posts already held and the page size is 10. For example,
        // after two full pages the offset is 20 and the request asks for items 20 to 29.
        int offset = postList == null ? 0 : postList.data.size();
        Log.e(TAG, "Post Offset : " + offset + ", " + postTag);
        APIManager.getInstance().getPostByTag(postTag, offset, 10, new APIResponseTask<PostList>(new APICallback<PostList>(){
            @Override
            public void onSuccess(PostList result) {
                hideLoading();
                Log.e(TAG, "Post Total : " + result.total);
                listView.stopLoadMore();
                // The first page is adopted whole, including its total. Later pages only append
                // their data, so `postList.total` keeps the first page's value.
                if (postList == null) {
                    postList = result;
                } else {
                    postList.data.addAll(result.data);
                }

                // Load-more stays on while fewer posts are held than the total. With a total of
                // 25, it stays on after 20 posts and turns off at 25.
                if (postList.data.size() < postList.total) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }

                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();

                // This second check uses the latest page's total, so its result is the final
                // load-more state.
                if (postList.data.size() < result.total) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }

                // The empty view is installed only when no posts are held at all.
                updateNoRecordView();

                isLoadingPost = false;
            }

            @Override
            public void onFail(APIException e) {
                listView.stopLoadMore();
                hideLoading();
                updateNoRecordView();
                isLoadingPost = false;
            }
        }));
    }

    private void updateNoRecordView() {
        if (postList == null || postList.data.size() <= 0) {
            setListEmptyView();
        }
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onLoadMore() {
        // A footer pull requests the next page; `getPost` computes the offset itself.
        getPost();
    }

    private void showLoading() {
        // The dialog is created lazily once and reused for later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void refreshToTop() {
        // Position 0 is the first row of the list, which is the first banner header when banners
        // are shown.
        listView.setSelection(0);
    }

    /**
     * Copies only the like field onto the first post with the same id, and redraws only when a
     * match is found.
     */
    private void refreshResetPost(PostData post) {
        if (post != null && postList != null && postList.data.size() > 0) {
            for (PostData postData : postList.data) {
                if (post.id == postData.id) {
                    postData.like = post.like;
                    postsAdapter.setPostList(postList);
                    postsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Eight listeners are registered: five on the post store, one on the message store and two on
     * the follows store. Each name and listener pair must match its counterpart in
     * `removeFluxEvents`.
     */
    private void addFluxEvents() {
        FluxGlobal.getInstance().postStore.addEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.addEventListener("unlike_post", onUnlikePost);
        FluxGlobal.getInstance().postStore.addEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.addEventListener("delete_post", onDeletePost);
        FluxGlobal.getInstance().postStore.addEventListener("create_comment", onCreateComment);
        FluxGlobal.getInstance().messageStore.addEventListener("new_message", onNewMessage);

        FluxGlobal.getInstance().myFollowsStore.addEventListener("add_user_to_my_follows", onFollowUser);
        FluxGlobal.getInstance().myFollowsStore.addEventListener("remove_user_from_my_follows", onUnfollowUser);
    }

    private void removeFluxEvents() {
        FluxGlobal.getInstance().postStore.removeEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("unlike_post", onUnlikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("create_post", onCreatePost);
        FluxGlobal.getInstance().postStore.removeEventListener("delete_post", onDeletePost);
        FluxGlobal.getInstance().postStore.removeEventListener("create_comment", onCreateComment);
        FluxGlobal.getInstance().messageStore.removeEventListener("new_message", onNewMessage);

        FluxGlobal.getInstance().myFollowsStore.removeEventListener("add_user_to_my_follows", onFollowUser);
        FluxGlobal.getInstance().myFollowsStore.removeEventListener("remove_user_from_my_follows", onUnfollowUser);
    }

    private void refreshPosts() {
        Log.d(TAG, "refreshPost");
        // Discards all loaded pages so `getPost` computes offset 0 and the first page replaces the
        // list.
        postList = null;
        getPost();
    }

    private void setListEmptyView() {
        Log.d(TAG, "setListEmptyView");
        // Only the HotTopic category gets a custom empty view; in the TagPost category nothing is
        // installed.
        if (postsAdapter.getCategory() == PostListAdapter.PostCategory.HotTopic) {
            //In this case(hot topic banner) we use our own custom empty view
            //when the PostListAdapter post list being empty
            View mNoRecordsView = LayoutInflater.from(mContext).inflate(R.layout.hot_topic_no_record_layout, null);
            mNoRecordsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The empty layout has its own banner, filled with the same topic name and counts as
            // the header banner.
            HotTopicBanner mBanner = (HotTopicBanner) mNoRecordsView.findViewById(R.id.empty_view_hot_topic_banner);
            if (mTopicDataByTag.name != null) {
                mBanner.setTopic(mTopicDataByTag.name);
            }
            mBanner.setDescription(String.valueOf(mTopicDataByTag.total_likes), String.valueOf(mTopicDataByTag.total_posts));
            // The empty view is added to the list's parent, so that parent must be a `ViewGroup`.
            ViewGroup group = (ViewGroup) listView.getParent();
            group.addView(mNoRecordsView);
            listView.setEmptyView(mNoRecordsView);
        }
    }

    private void refreshTopicHeader() {
        // Counts are refetched only when banners are shown and a topic id was supplied through
        // `setTopicId`.
        if (isBannerShown && !TextUtils.isEmpty(mTopicId)) {
            getTopicTags(mTopicId);
        }
    }

    public void getTopicTags(String tag_id) {
        APIManager.getInstance().getTopicTags(tag_id, new APIResponseTask<TopicDataByTag>(new APICallback<TopicDataByTag>() {
            @Override
            public void onSuccess(TopicDataByTag result) {
                super.onSuccess(result);
                Log.d(TAG, "getTopicTags() onSuccess!");
                // The fresh topic data replaces the old one, and `initBanner` rewrites the banner
                // text and re-adds both headers. On failure the old counts stay on screen.
                mTopicDataByTag = result;
                initBanner();
            }

            @Override
            public void onFail(APIException e) {
                super.onFail(e);
                Log.d(TAG, "getTopicTags() onFail!");
            }
        }));
    }

    private void restorePostListLoadLayout() {
        // Stops both the footer and header loading indicators of the `XListView`.
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Remaining rows are computed as size minus (first visible plus visible count). For
        // example, with 10 posts loaded, first visible 5 and 3 visible, 2 rows remain, which is at
        // most 3. If fewer than total are held, the next page is requested; repeated calls are
        // absorbed by `isLoadingPost`.
        if (postList != null && (postList.data.size() - (firstVisibleItem + visibleItemCount)) <= 3 && postList.data.size() < postList.total) {
            getPost();
        }
    }
}
