/*
 * Loads the user's posts from APIManager ten at a time into a list, passing the user id only when
 * someone is logged in. It also puts a button on the empty view that starts picking images for a
 * new post. onCreateView builds the list and the adapter before onActivityCreated registers the
 * store listener and starts the first load, so every later callback can rely on listView and
 * postsAdapter. postList holds all the state: getPost appends each response to it, refreshPosts
 * clears it to reload from offset 0, and the delete listener removes entries from it. Image
 * picking runs through a permission check, a permission result with request code 4, and an
 * activity result with request code 104 that opens CreatePostActivity.
 */
package com.pelraro.qs.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.adapter.MyPostAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.Events.PostMessageEvent;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PermissionUtils;
import com.pelraro.qs.utils.SelectImageUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

import java.util.ArrayList;

/**
 * The list footer's load-more calls onLoadMore. Pull-to-refresh is switched off in onCreateView,
 * so onRefresh has nothing to do.
 */
public class MyPostFragment extends BaseFragment implements XListView.IXListViewListener {
    private final static String TAG = "MyPostFragment";

    private XListView listView;
    private MyPostAdapter postsAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Null until the first successful response, and again after refreshPosts. Null makes getPost
     * request offset 0 and replace the list instead of appending to it.
     */
    private PostList postList;

    private EventListener onLikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onLikePost");
            refreshPosts();
        }
    };

    private EventListener onUnlikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUnlikePost");
            refreshPosts();
        }
    };

    private EventListener onCreatePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            refreshPosts();
        }
    };

    /**
     * Registered on postStore under "delete_post". It treats the store's index data as the deleted
     * post and removes the first entry with the same id. The adapter is refreshed even when no
     * entry matched.
     */
    private EventListener onDeletePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onDeletePost");
            PostData postData = FluxGlobal.getInstance().postStore.getIndexData();
            if (postData != null && postList != null && postList.data.size() > 0) {
                for (int i = 0; i < postList.data.size(); i++) {
                    if (postData.id == postList.data.get(i).id) {
                        postList.data.remove(i);
                        break;
                    }
                }
            }
            postsAdapter.setDataList(postList);
            postsAdapter.notifyDataSetChanged();
        }
    };

    private EventListener onNewMessage = new EventListener() {
        @Override
        public void onEvent(Event event) {
            PostMessageEvent messageEvent = (PostMessageEvent) event;
            if (postList == null || messageEvent == null || messageEvent.getPostData() == null) {
                return;
            }
            for (int i = 0; i < postList.data.size(); i++) {
                if (messageEvent.getPostData().id == postList.data.get(i).id) {
                    postList.data.set(i, messageEvent.getPostData());
                    break;
                }
            }
            Log.d(TAG, "onNewMessage");
            postsAdapter.setDataList(postList);
            postsAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static MyPostFragment newInstance() {
        MyPostFragment fragment = new MyPostFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code rather than inflated, with the same background drawn behind
        // the root and the list.
        LinearLayout rootLayout = new LinearLayout(mContext);

        Drawable colorDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.layout_background));
        rootLayout.setBackgroundDrawable(colorDrawable);

        listView = new XListView(mContext);
        listView.setBackgroundDrawable(colorDrawable);
        rootLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        postsAdapter = new MyPostAdapter(mContext);

        // postList is null on first creation. When the view is rebuilt for the same fragment
        // instance, the posts already loaded are shown again without a new request.
        postsAdapter.setDataList(postList);

        listView.setAdapter(postsAdapter);
        listView.setXListViewListener(this);
        // Pull-to-refresh stays off for good. Load-more is turned on only after a response shows
        // that more posts remain.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setDivider(null);

        getActivity().setTitle(R.string.mine_profile_post);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener added here is removed in onDestroy. This runs after onCreateView, so
        // getPost and the listener find listView and postsAdapter already set.
        addFluxEvents();
        getPost();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.MyPublication);
    }

    @Override
    public void onDestroy() {
        // Removed before super so the store stops calling into this fragment once it is being
        // destroyed.
        removeFluxEvents();
        super.onDestroy();
    }

    /**
     * Loads the next page. The offset is the count already loaded, e.g. 20 loaded posts request
     * items 20 to 29. Offline, it only shows a toast, hides the dialog and ends any load-more.
     */
    private void getPost() {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            hideLoading();
            listView.stopLoadMore();
        } else {
            showLoading();
            int offset;
            if (postList == null) {
                offset = 0;
            } else {
                offset = postList.data.size();
            }
            // Page size is 10. The user id is sent only when UserManager reports a logged-in user,
            // otherwise null.
            APIManager.getInstance().getPosts(null, UserManager.getInstance().isLogged() ? UserManager.getInstance().getUserId() : null, offset, 10,
                    new APIResponseTask(new APICallback<PostList>() {
                        @Override
                        public void onSuccess(PostList postList) {
                            hideLoading();
                            listView.stopLoadMore();

                            // The first page, or the first page after refreshPosts, becomes the
                            // list itself. Later pages are appended to it.
                            if (MyPostFragment.this.postList == null) {
                                MyPostFragment.this.postList = postList;
                            } else {
                                MyPostFragment.this.postList.data.addAll(postList.data);
                            }

                            // Compares what is held against the server total. For example, 20 of
                            // 25 enables load-more, and 30 of 30 disables it.
                            if(MyPostFragment.this.postList.data.size() < MyPostFragment.this.postList.total){
                                listView.setPullLoadEnable(true);
                            }else{
                                listView.setPullLoadEnable(false);
                            }
                            postsAdapter.setDataList(MyPostFragment.this.postList);
                            postsAdapter.notifyDataSetChanged();

                            if (MyPostFragment.this.postList.data.size() < postList.total) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }

                            // Runs after every success and failure; each response's empty view
                            // replaces the one added before.
                            setListEmptyView();
                        }

                        @Override
                        public void onFail(APIException e) {
                            // A failure leaves postList unchanged, so the next onLoadMore asks for
                            // the same offset again.
                            listView.stopLoadMore();
                            hideLoading();
                            setListEmptyView();
                        }
                    })
            );
        }
    }

    /**
     * Inflates a new empty view on every call, fills in its image, text and share button, and
     * attaches it next to the list in the root layout.
     */
    private void setListEmptyView() {
        LinearLayout emptyView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);

        final ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.list_empty_image);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
        emptyImage.setImageResource(R.mipmap.post_list_no_record);
        emptyText.setText(R.string.user_profile_no_record);

        int padding = CommonUtils.dip2px(mContext, 15);
        emptyView.setPadding(0, padding, 0, padding);

        emptyImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button shareBtn = (Button) emptyView.findViewById(R.id.list_empty_share_btn);
        shareBtn.setVisibility(View.VISIBLE);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the share button starts the permission flow that leads to the image
                // selector.
                checkMultiImageSelectorPermission();
            }
        });

        emptyImage.setImageResource(R.mipmap.post_list_no_record);
        emptyImage.setVisibility(View.VISIBLE);

        // Removing the previous empty view keeps repeated loads from stacking several empty views
        // inside the root layout.
        View oldEmptyView = listView.getEmptyView();
        if (oldEmptyView != null) {
            ((ViewGroup) listView.getParent()).removeView(oldEmptyView);
        }
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    private void showLoading() {
        // The dialog is created once, on first use, and reused by later loads.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Checking isShowing makes hiding a dialog that is not shown a no-op, as on the offline
        // path.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Clearing postList makes getPost request offset 0 and replace the list rather than append to
     * it.
     */
    private void refreshPosts() {
        postList = null;
        getPost();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Continues from the current count, so 20 loaded posts request the next page from offset
        // 20.
        getPost();
    }

    private void addFluxEvents() {
        FluxGlobal.getInstance().postStore.addEventListener("delete_post", onDeletePost);
    }

    private void removeFluxEvents() {
        FluxGlobal.getInstance().postStore.removeEventListener("delete_post", onDeletePost);
    }

    /**
     * Collects only the permissions that are missing. If none are missing, it opens the select
     * dialog directly. Otherwise it requests the missing ones with request code 4, which
     * onRequestPermissionsResult handles.
     */
    public void checkMultiImageSelectorPermission() {

        ArrayList<String> permissionList = new ArrayList<String>();

        if (!PermissionUtils.check(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!PermissionUtils.check(mContext, Manifest.permission.CAMERA)) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (permissionList.size() <= 0) {
            SelectImageUtils.showSelectDialog(mContext, this);
        } else {
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                // The select dialog opens only if every returned permission was granted. Any
                // denial ends the flow without a message.
                boolean hasPermissionDismissed = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hasPermissionDismissed = true;
                        break;
                    }
                }
                if (!hasPermissionDismissed) {
                    Log.d(TAG, "onRequestPermissionsResult: Success");
                    SelectImageUtils.showSelectDialog(mContext, this);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other result code is ignored.
        if (resultCode == -1) {
            switch (requestCode) {
                case 104:
                    // The selected image paths go to CreatePostActivity under the "postImages"
                    // extra, with a slide-in transition.
                    ArrayList<String> imagePaths = SelectImageUtils.getSelectedPhotoPaths(intent);
                    Intent createIntent = new Intent(mContext, CreatePostActivity.class);
                    createIntent.putExtra("postImages", imagePaths);
                    startActivity(createIntent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void refreshToTop() {
        // Scrolls the list back to its first row.
        listView.setSelection(0);
    }
}
