/*
 * Shows one point of interest as a list whose header holds an image pager, name, distance, phone,
 * address and up to three tags, with the place's posts below, loaded ten at a time.
 * onActivityCreated either binds data passed in through setData and loads posts, or first fetches
 * the place by the id that newInstance stored. Flux store listeners, added in onCreate and removed
 * in onDestroy, patch the shared postList and refresh the adapter. Header taps open a call dialog,
 * a map fragment, a tag search or post creation, and the menu opens a share window.
 */
package com.pelraro.qs.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.activity.SearchPoiActivity;
import com.pelraro.qs.activity.adapter.PostListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.Events.PostMessageEvent;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.LocationUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PermissionUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.utils.SelectImageUtils;
import com.pelraro.qs.utils.share.PoiDetailShareModel;
import com.pelraro.qs.utils.share.SharePostHelper;
import com.pelraro.qs.utils.share.ShareUtils;
import com.pelraro.qs.widget.DotsView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionEvent;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.events.ShareData;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailFragment extends BaseFragment
        implements XListView.IXListViewListener, ViewPager.OnPageChangeListener, ShareUtils.OnShareClickListener {

    /**
     * Checked with String.matches, which must match the whole string, so the missing ^ on the
     * first branch makes no difference. Accepted forms are exactly 11 digits; or 7 or 8 digits; or
     * a 3 or 4 digit prefix, a dash and 7 or 8 digits, optionally followed by a dash and a 1 to 4
     * digit extension; or 7 or 8 digits, a dash and a 1 to 4 digit extension. For example
     * "010-12345678" and "12345678-12" match, while "12345" and "(010)12345678" do not.
     */
    private final static String PHONE_PATTERN = "((\\d{11})|^((\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})|(\\d{4}|\\d{3})-(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1})|(\\d{7,8})-(\\d{4}|\\d{3}|\\d{2}|\\d{1}))$)";

    private static final String TAG = "PoiDetailFragment";

    /**
     * Holds the inflated header as its first row and the post rows after it. Pull to refresh stays
     * off, and load more is switched on only while more posts remain on the server.
     */
    private XListView listView;

    private TextView nameText;
    private TextView distanceText;
    private View phoneLayout;
    private TextView phoneText;
    private View addressLayout;
    private TextView addressText;
    private View tagsLayout;
    private TextView tagText_1;
    private TextView tagText_2;
    private TextView tagText_3;

    /**
     * The place being shown, set either through setData before the view exists or by getPoiByID.
     * iniViewData and the pager adapter dereference it, so they run only after it is set.
     */
    private POIData data;

    private ImageView nameImage;
    private ViewPager adViewPager;
    private DotsView dotsView;
    private PostListAdapter postsAdapter;
    /**
     * Posts loaded so far. It is null until the first page arrives and is reset to null by
     * refreshPosts. Its data size is the offset for the next page, and its total decides whether
     * more can be loaded. It outlives view recreation, so onCreateView hands it straight to the
     * new adapter.
     */
    private PostList postList;

    /**
     * The number dialed from the phone row, taken from the first of tel1, tel2 and tel3 that
     * passes validatePhonePattern. When none passes, the row is hidden, so it cannot be tapped
     * while this is still null.
     */
    private String phone;
    /**
     * Read from the arguments in onCreate. It is used to fetch the place when no data was set, and
     * to fetch the place's posts.
     */
    private String poiID;
    /**
     * Created on the first showLoading and reused after that. hideLoading dismisses it only if it
     * is showing, so extra hides from several callbacks do nothing.
     */
    private LoadingDialog loadingDialog;

    /**
     * Header view that is shown while no post is loaded and hidden once postList holds at least
     * one post.
     */
    private View noRecordView;

    /**
     * Kept so onShareItemClicked can dismiss the window that onOptionsItemSelected opened.
     */
    private PopupWindow shareWindow;

    private PoiDetailShareModel mPoiDetailShareModel;
    private SharePostHelper mSharePostHelper;

    /**
     * Set when the map fragment replaces this one. The view is destroyed then, and on return from
     * the back stack onActivityCreated runs again. This flag makes that pass rebind the header
     * without reloading posts, and then the flag is cleared. It also stops a second address tap
     * from opening another map in the meantime.
     */
    private boolean isGoingToMap = false;

    /**
     * Lets the caller hand over a place that is already loaded. When it is called before
     * onActivityCreated, no fetch by id is made.
     */
    public void setData(POIData data) {
        this.data = data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "PoiDetailFragment onCreate!");
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance and removed in onDestroy, so the listeners keep
        // patching postList across view recreations such as the trip to the map.
        addFluxEvents();
        // The key must match the one written by newInstance.
        if (getArguments() != null) {
            poiID = getArguments().getString("poiID");
        }
        initShareModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen tracking starts here and ends in onPause, so each visible period is one tracked
        // span.
        TrackingManager.getInstance().trackScreen(Screen.POIDetail);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.POIDetail);
    }

    @Override
    public void onDestroy() {
        // Unregisters the same listener instances added in onCreate; afterwards the share helper
        // registered in initShareModel is released.
        removeFluxEvents();
        super.onDestroy();
        mSharePostHelper.unRegister();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the share item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_poi_share, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_poi_share:
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonShare);
                // The share window calls back onShareItemClicked on this fragment and is kept in
                // shareWindow so that callback can dismiss it. It is shown at the bottom of the
                // fragment's root view, with its own width and height passed as the offsets.
                shareWindow = ShareUtils.get().showShareWindow(getActivity(), this);
                shareWindow.showAtLocation(getView(), Gravity.BOTTOM, shareWindow.getWidth(), shareWindow.getHeight());
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Stores the id in the arguments, which onCreate reads back. The returned fragment has no
     * data, so onActivityCreated fetches the place by this id.
     */
    public static PoiDetailFragment newInstance(String ID) {
        PoiDetailFragment fragment = new PoiDetailFragment();
        Bundle args = new Bundle();
        args.putString("poiID", ID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There are three paths. With data set and no return from the map, it binds the header,
        // shows the dialog and loads the first page. With data set on return from the map, it
        // binds the header and only refreshes the empty view, keeping postList. With no data, it
        // shows the dialog and fetches the place by id, and that fetch binds and loads posts
        // itself.
        if (data != null) {
            iniViewData();

            if (isGoingToMap == false) {
                showLoading();
                getPost();
            } else {
                updateNoRecordView();
            }
        } else {
            showLoading();
            getPoiByID();
        }
        // Cleared after each pass, so only the first recreation after the map trip skips the post
        // load.
        isGoingToMap = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated without a parent and added to the list below, so it scrolls with
        // the posts instead of staying fixed.
        View view = inflater.inflate(R.layout.business_detail_layout, container, false);
        View headerView = inflater.inflate(R.layout.business_detail_header, null);
        listView = (XListView)view.findViewById(R.id.business_detail_list_view);

        getActivity().setTitle(R.string.title_poi_details);

        nameImage = (ImageView)headerView.findViewById(R.id.business_detail_name_image);
        nameText = (TextView)headerView.findViewById(R.id.business_detail_name);
        distanceText = (TextView)headerView.findViewById(R.id.business_detail_distance);
        phoneLayout = headerView.findViewById(R.id.business_detail_phone);
        phoneText = (TextView)phoneLayout.findViewById(R.id.business_detail_item_text);
        addressLayout = headerView.findViewById(R.id.business_detail_address);
        TextView address_name = (TextView)addressLayout.findViewById(R.id.business_detail_item_name);
        addressText = (TextView)addressLayout.findViewById(R.id.business_detail_item_text);
        tagsLayout = headerView.findViewById(R.id.business_tags_text_layout);
        tagText_1 = (TextView)headerView.findViewById(R.id.business_tag_text_1);
        tagText_2 = (TextView)headerView.findViewById(R.id.business_tag_text_2);
        tagText_3 = (TextView)headerView.findViewById(R.id.business_tag_text_3);
        // These clicks go to onClick, which searches with the visible text. When iniViewData binds
        // tags, it replaces these with listeners that search with the bare tag name. When there
        // are no tags, only the category text remains and this listener stays.
        tagText_1.setOnClickListener(this);
        tagText_2.setOnClickListener(this);
        tagText_3.setOnClickListener(this);

        address_name.setText(mContext.getResources().getString(R.string.place_map));

        noRecordView = headerView.findViewById(R.id.business_detail_no_record);

        listView.addHeaderView(headerView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // postList is null on the first creation and holds the earlier posts after a return from
        // the map. Later loads and events pass the current list through setPostList.
        postsAdapter = new PostListAdapter(mContext);
        postsAdapter.setCategory(PostListAdapter.PostCategory.POIDetail);
        postsAdapter.setPostList(postList);
        listView.setAdapter(postsAdapter);
        phoneLayout.setOnClickListener(PoiDetailFragment.this);
        addressLayout.setOnClickListener(PoiDetailFragment.this);
        adViewPager = (ViewPager)headerView.findViewById(R.id.business_detail_ad_viewpager);
        dotsView = (DotsView)headerView.findViewById(R.id.business_detail_ad_dots);
        Button createPostBtn = (Button)headerView.findViewById(R.id.business_detail_need_share);
        createPostBtn.setOnClickListener(PoiDetailFragment.this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The three tag cases run only while those views still carry the listener from
        // onCreateView. That means before binding, or on the first tag when the place has no tags
        // and shows its category, which then becomes the search text.
        switch (v.getId()) {

            case R.id.business_tag_text_1: {
                SearchPoiActivity.launchSearchPoiListActivity(getActivity(), ((TextView)v).getText().toString());
                break;
            }
            case R.id.business_tag_text_2: {
                SearchPoiActivity.launchSearchPoiListActivity(getActivity(), ((TextView)v).getText().toString());
                break;
            }
            case R.id.business_tag_text_3: {
                SearchPoiActivity.launchSearchPoiListActivity(getActivity(), ((TextView)v).getText().toString());
                break;
            }
            case R.id.business_detail_phone: {
                // phone is set whenever this row is visible, since iniViewData hides the row when
                // no number passes the pattern.
                takeAPhone(phone);
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonPhoneCall);
                break;
            }
            case R.id.business_detail_address: {
                // Ignored while a map transition is pending, so repeated taps do not stack map
                // fragments.
                if (isGoingToMap == false) {
                    gotoAddressMap();
                    TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonOpenMap);
                }
                break;
            }
            case R.id.business_detail_need_share: {
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonPublish);
                createPost();
                break;
            }
            default:
                break;
        }
    }

    private void takeAPhone(String phone) {

        // Copied into a final local so the positive-button listener can capture it.
        final String strPhone = phone;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.alert_title_phone_call));
        builder.setMessage(phone);

        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setPositiveButton(R.string.action_call, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds a tel: URI from the raw number, not from the HTML-rendered text shown in
                // the row, and starts the call activity with it.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhone));
                startActivity(intent);
            }
        });

        builder.show();
    }

    @Override
    public void onStop() {
        // Hides the dialog when the fragment stops, so a load that is still running does not leave
        // it over another screen.
        hideLoading();
        super.onStop();
    }

    private void getPost() {
        // When offline, it tells the user, drops the dialog and ends any load-more spinner,
        // leaving postList as it was.
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            hideLoading();
            listView.stopLoadMore();
        } else {
            // The first page starts at 0. Later pages start from the current list size.
            // The page size is fixed at 10.
            int offset;
            if (postList == null) {
                offset = 0;
            } else {
                offset = postList.data.size();
            }
            // The user id is sent only when logged in and is null otherwise.
            APIManager.getInstance().getPosts(
                    poiID,
                    (UserManager.getInstance().isLogged() ? UserManager.getInstance().getUserId() : null),
                    offset,
                    10,
                    new APIResponseTask(new APICallback<PostList>() {

                        @Override
                        public void onSuccess(PostList result) {
                            hideLoading();
                            listView.stopLoadMore();
                            // The first page becomes postList, and later pages are appended to it.
                            // For example, with a total of 23 the pages of 10 give sizes 10, 20
                            // and 23. Load more stays on after 10 and 20 and turns off at 23.
                            if (postList == null) {
                                postList = result;
                            } else {
                                postList.data.addAll(result.data);
                            }

                            // This first check compares the merged list with postList's own total,
                            // which comes from the first page received.
                            if (postList.data.size() < postList.total) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }

                            postsAdapter.setPostList(postList);
                            postsAdapter.notifyDataSetChanged();

                            // The same decision is made again against the latest response's total,
                            // so the newest server count is the one that sticks.
                            if (postList.data.size() < result.total) {
                                listView.setPullLoadEnable(true);
                            } else {
                                listView.setPullLoadEnable(false);
                            }
                            // Runs after the adapter update, so the empty view matches the merged
                            // list.
                            updateNoRecordView();
                        }

                        @Override
                        public void onFail(APIException e) {
                            // A failed page leaves postList as it was. The empty view shows only
                            // if nothing has loaded yet.
                            listView.stopLoadMore();
                            hideLoading();
                            updateNoRecordView();
                        }
                    }
                    )
            );
        }
    }

    private void getPoiByID() {
        if (!NetworkUtils.isConnected(mContext)) {
            // When offline, data stays null and the header stays unbound; only the dialog is
            // removed.
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            hideLoading();
        } else {
            APIManager.getInstance().getPOIById(
                    poiID,
                    new APIResponseTask(new APICallback<POIData>() {

                        @Override
                        public void onSuccess(POIData result) {
                            // A null result only drops the dialog. The header stays unbound and
                            // the empty view is not updated.
                            if (result != null) {
                                data = result;
                                // Rebuilt here because the model made in onCreate received the
                                // data field while it was still null.
                                mPoiDetailShareModel = new PoiDetailShareModel(getActivity(), data, mSharePostHelper);
                                iniViewData();
                                // Posts are fetched only when the place reports some. The dialog
                                // stays up through getPost, which hides it when the page arrives
                                // or fails.
                                if (data.total_posts > 0) {
                                    getPost();
                                } else {
                                    updateNoRecordView();
                                    hideLoading();
                                }
                            } else {
                                hideLoading();
                            }
                        }

                        @Override
                        public void onFail(APIException e) {
                            hideLoading();
                            updateNoRecordView();
                            // updateNoRecordView above shows the empty view because postList is
                            // still null here. The exception's localized message is then shown as
                            // a toast.
                            CommonUtils.showToast(mContext, e.getLocalizedMessage());
                        }
                    }
                    )
            );
        }
    }
    private void updateNoRecordView() {
        // Visible whenever postList is null or empty, which covers both the not-yet-loaded case
        // and the loaded-with-none case.
        if (postList != null && postList.data.size() > 0) {
            noRecordView.setVisibility(View.GONE);
        } else {
            noRecordView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The next page starts at the current list size, as computed in getPost.
        getPost();
    }

    /**
     * Like and unlike events carry the changed post as the event target, and refreshResetPost
     * copies its like value onto the matching local post.
     */
    private EventListener onLikePost = new EventListener() {

        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onLikePost");
            refreshResetPost((PostData)((ActionEvent)event).getTarget());
        }
    };

    private EventListener onUnlikePost = new EventListener() {

        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUnlikePost");
            refreshResetPost((PostData)((ActionEvent)event).getTarget());
        }
    };

    /**
     * A created post is not inserted locally. refreshPosts discards postList and reloads from
     * offset 0.
     */
    private EventListener onCreatePost = new EventListener() {

        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            refreshPosts();
        }
    };

    private EventListener onDeletePost = new EventListener() {

        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onDeletePost");
            // The deleted post is read from the store's getIndexData rather than from the event
            // target.
            PostData postData = FluxGlobal.getInstance().postStore.getIndexData();
            if (postData != null && postList != null && postList.data.size() > 0) {
                // Removes the first post with the same id. The adapter is refreshed even when
                // nothing matched or postList is null.
                for (int i = 0; i < postList.data.size(); i++) {
                    if (postData.id == postList.data.get(i).id) {
                        postList.data.remove(i);
                        break;
                    }
                }
            }
            postsAdapter.setPostList(postList);
            postsAdapter.notifyDataSetChanged();
        }
    };

    private EventListener onCreateComment = new EventListener() {

        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onCreatePost");
            // The commented post arrives as the event target and replaces the local entry with the
            // same id as a whole.
            PostData postData = (PostData)((ActionEvent)event).getTarget();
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

    /**
     * Binds the header from data: the image pager, the tags or the category, the category image,
     * distance, name, the first valid phone and the address.
     */
    private void iniViewData() {
        iniAdViewPager();
        // Only the first three tags are shown, and later ones fall to the default case. Tags 2 and
        // 3 are hidden first and revealed only for indexes that exist, so a place with one tag
        // shows a single label.
        if (data.tags != null && data.tags.size() > 0) {
            tagText_2.setVisibility(View.GONE);
            tagText_3.setVisibility(View.GONE);
            for (int i = 0; i < data.tags.size(); i++) {
                // Captured per iteration, so each listener searches its own tag's name without the
                // count shown in the label.
                final String tagName = data.tags.get(i).name;
                switch (i) {
                    case 0:
                        // The label shows the name and the total; a tag named "Dental" with total
                        // 5 reads "Dental(5)".
                        tagText_1.setText(String.format("%s(%d)", data.tags.get(i).name, data.tags.get(i).total));
                        // This listener replaces the one set in onCreateView. After data is bound,
                        // a tag click tracks the click and then opens the search for the tag's name.
                        tagText_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackingManager.getInstance().trackAction(Screen.POIDetail,
                                        Action.Click, Label.ButtonViewTag);
                                SearchPoiActivity.launchSearchPoiListActivity(getActivity(), tagName);
                            }
                        });
                        break;
                    case 1:
                        tagText_2.setVisibility(View.VISIBLE);
                        tagText_2.setText(String.format("%s(%d)", data.tags.get(i).name, data.tags.get(i).total));
                        tagText_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackingManager.getInstance().trackAction(Screen.POIDetail,
                                        Action.Click, Label.ButtonViewTag);
                                SearchPoiActivity.launchSearchPoiListActivity(getActivity(), tagName);
                            }
                        });
                        break;
                    case 2:
                        tagText_3.setVisibility(View.VISIBLE);
                        tagText_3.setText(String.format("%s(%d)", data.tags.get(i).name, data.tags.get(i).total));
                        tagText_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TrackingManager.getInstance().trackAction(Screen.POIDetail,
                                        Action.Click, Label.ButtonViewTag);
                                SearchPoiActivity.launchSearchPoiListActivity(getActivity(), tagName);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } else {
            // no tags: show the category instead
            tagText_1.setText(data.category);
            tagText_2.setVisibility(View.GONE);
            tagText_3.setVisibility(View.GONE);
        }

        // The bundled category icon is passed as the fallback resource for the category image URL.
        ImageLoaderUtils.displayImage(data.getCategoryColorImageUrl(), nameImage, R.mipmap.icon_hospital_default);
        // A distance of zero or less is treated as unknown, and the label is hidden.
        if (data.distance > 0) {
            distanceText.setText(LocationUtils.getDistanceString(data.distance));
        } else {
            distanceText.setVisibility(View.GONE);
        }
        nameText.setText(data.name);

        // The first number that passes is used. The HTML is rendered for display, but the raw
        // string is kept in phone for dialing.
        if (validatePhonePattern(data.tel1)) {
            phoneText.setText(Html.fromHtml(data.tel1));
            phone = data.tel1;
        } else if (validatePhonePattern(data.tel2)) {
            phoneText.setText(Html.fromHtml(data.tel2));
            phone = data.tel2;
        } else if (validatePhonePattern(data.tel3)) {
            phoneText.setText(Html.fromHtml(data.tel3));
            phone = data.tel3;
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        addressText.setText(data.address);
    }

    private boolean validatePhonePattern(String phoneStr) {
        // Rejects null or empty input, the literal placeholder value compared here, and anything
        // the pattern does not match in full.
        return !TextUtils.isEmpty(phoneStr) && !phoneStr.equals("无") && phoneStr.matches(PHONE_PATTERN);
    }

    private void showLoading() {
        // Created lazily, so no dialog exists on paths that never load.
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

    /**
     * Pages over the fixed list of image views built by iniAdViewPager. Each view's picture is
     * loaded only when the pager instantiates its page.
     */
    class ViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in the list, so the same view is
            // added back if that page is instantiated again.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are keyed by the view itself, which is what instantiateItem returns.
            return arg0 == arg1;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);

            ImageView pagerImg = (ImageView)views.get(position);
            // Uses the image at the same position when one exists. Otherwise it uses the default
            // place image URL from the saved general data, with a bundled fallback. A place with
            // no images takes this else branch for its single placeholder page.
            if (data.images != null && data.images.size() >= (position + 1)) {
                ImageLoaderUtils.displayImage(data.images.get(position).path,
                        pagerImg,
                        ImageView.ScaleType.FIT_XY,
                        ImageView.ScaleType.CENTER_INSIDE,
                        R.mipmap.image_loading);
            } else {
                ImageLoaderUtils.displayImage(PreferencesUtils.loadGeneralData(mContext).default_place_img, pagerImg, R.mipmap.default_place_img);
            }

            return views.get(position);
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it receives, so the pager
            // starts from the page that iniAdViewPager sets.
            return null;
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }
    }

    /**
     * Builds one clickable view per non-null image, and each view opens the full-screen viewer at
     * its own index. Without images, a single placeholder view is used, and its clicks reach
     * onClick, where its id matches no case.
     */
    private void iniAdViewPager() {
        List<View> views = new ArrayList<View>();
        if (data.images != null && data.images.size() > 0) {
            for (int i = 0; i < data.images.size(); i++) {
                final int position = i;
                ImageData image = data.images.get(i);
                if (image != null) {
                    ImageView headerImg = new ImageView(mContext);
                    headerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    headerImg.setImageResource(R.mipmap.image_loading);
                    headerImg.setClickable(true);
                    headerImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonPOIImage);
                            gotoShowImages(position);
                        }
                    });
                    views.add(headerImg);
                }
            }
            // The pager height is fixed at 220 dp converted to pixels, and it is set only when
            // there are images.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonUtils.dip2px(mContext, 220));
            adViewPager.setLayoutParams(params);
            // The dots appear only with two or more images, and selectDot(0) matches the first
            // page selected below.
            if (data.images.size() > 1) {
                dotsView.setNumberOfPage(data.images.size());
                dotsView.setDotRessource(R.mipmap.dot_selected, R.mipmap.dot_unselected);
                dotsView.selectDot(0);
                dotsView.setVisibility(View.VISIBLE);
            }
        } else {
            ImageView headerImg = new ImageView(mContext);
            headerImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            headerImg.setClickable(true);
            headerImg.setOnClickListener(PoiDetailFragment.this);
            views.add(headerImg);

        }
        // The fragment listens for page changes so it can move the selected dot.
        adViewPager.addOnPageChangeListener(PoiDetailFragment.this);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        adViewPager.setAdapter(adapter);
        adViewPager.setCurrentItem(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot indicator in step with the swiped page.
        dotsView.selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void refreshToTop() {
        // Scrolls to the first row, which is the header.
        listView.setSelection(0);
    }

    private void refreshResetPost(PostData postData) {
        // There is nothing to patch before the first page, or when the event carries no post.
        if (postData == null || postList == null || postList.data.size() <= 0) {
            return;
        }
        // Only the like value is copied. The adapter is refreshed on the first match and the loop
        // stops.
        for (PostData localPostData : postList.data) {
            if (postData.id == localPostData.id) {
                localPostData.like = postData.like;
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * New message events carry a whole post, which replaces the local entry with the same id.
     */
    private EventListener onNewMessage = new EventListener() {
        @Override
        public void onEvent(Event event) {
            PostMessageEvent postEvent = (PostMessageEvent)event;
            if (postList == null || postEvent == null || postEvent.getPostData() == null) {
                return;
            }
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
    };

    /**
     * Follow events carry a LikeData whose objectId is compared with each post's author id. Every
     * post by that author is marked, not just the first.
     */
    private EventListener onFollowUser = new EventListener() {

        @Override
        public void onEvent(Event event) {
            if (postList != null) {
                LikeData likeData = (LikeData)((ActionEvent)event).getTarget();
                for (PostData postData : postList.data) {
                    if (likeData.objectId.equals(postData.created_by.id)) {
                        postData.is_liked_author = true;
                    }
                }
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
            }

            Log.d(TAG, "onFollowUser");
        }
    };

    /**
     * Mirror of onFollowUser that clears the mark on every post by the unfollowed author.
     */
    private EventListener onUnfollowUser = new EventListener() {

        @Override
        public void onEvent(Event event) {
            if (postList != null) {
                LikeData likeData = (LikeData)((ActionEvent)event).getTarget();
                for (PostData postData : postList.data) {
                    if (likeData.objectId.equals(postData.created_by.id)) {
                        postData.is_liked_author = false;
                    }
                }
                postsAdapter.setPostList(postList);
                postsAdapter.notifyDataSetChanged();
            }
            Log.d(TAG, "onUnfollowUser");
        }
    };

    /**
     * Each event name must match the name the store fires, and removeFluxEvents uses the same
     * names and listener instances.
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

    /**
     * Removes exactly what addFluxEvents added, passing the same field instances so the stores can
     * find them.
     */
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
        // Clearing postList makes getPost start at offset 0 and take the result as the whole list.
        // No loading dialog is shown on this path.
        postList = null;
        getPost();
    }

    private void gotoAddressMap() {
        // Only the first location is used. Without one, the tap does nothing and the flag stays
        // false.
        if (data != null && data.location != null && data.location.size() > 0) {
            isGoingToMap = true;
            AddressMapFragment mapFragment = AddressMapFragment.newInstance(data.location.get(0).longitude,
                    data.location.get(0).latitude, data.name, data.address);
            // Replaces the activity's common content container and adds the transaction to the
            // back stack, so Back returns here and onActivityCreated runs again with isGoingToMap
            // set. The four animations are for enter, exit and the reverse pair on pop.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
                    .replace(R.id.common_activity_content, mapFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void gotoShowImages(int selectIndex) {
        Intent intent = new Intent(mContext, PostCommonActivity.class);
        intent.putExtra("category", 0);
        intent.putExtra("selectIndex", selectIndex);
        // The cast requires data.images to be an ArrayList at runtime. selectIndex opens the
        // viewer at the tapped image.
        intent.putParcelableArrayListExtra("postImages", (ArrayList<? extends Parcelable>)data.images);
        intent.putExtra("fromCreatePost", false);
        startActivity(intent);
        ((Activity)mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
    }

    private void shareWindowDismiss() {
        // Null until the share menu item has been used once.
        if (shareWindow != null) {
            shareWindow.dismiss();
        }
    }

    private void createPost() {
        if (UserManager.getInstance().isLogged()) {
            // The picker is opened with this fragment as its target. onActivityResult handles
            // request code 104 by starting post creation with the chosen photos.
            if (PermissionUtils.check(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                SelectImageUtils.showSelectDialog(mContext, this);
            } else {
                // The permission is requested on every tap, also when the system wants a
                // rationale shown.
                requestPermissions(
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        3
                );
            }
        } else {
            // When not logged in, it opens MainActivity and asks it to go to login instead of
            // starting a post.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("isGotoLogin", true);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the one used in createPost. On a grant the picker opens at once; on a
        // denial nothing happens beyond the log.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: Success");
                    SelectImageUtils.showSelectDialog(mContext, this);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: Fail");
                }
                break;
        }
    }

    @Override
    public void onShareItemClicked(ShareUtils.ShareType shareType) {
        // Each share type tracks its own label and calls the matching share model method. Both
        // WeChat types use the same method with a different channel.
        switch (shareType) {
            case Weibo:
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonShareWeibo);
                mPoiDetailShareModel.shareToWeiBo();
                break;
            case Wechat:
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonShareWechat);
                mPoiDetailShareModel.shareToWeChat(ShareData.WeChatShareData.Channel.WXSceneSession);
                break;
            case WeChatFriendCircle:
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonFriendShare);
                mPoiDetailShareModel.shareToWeChat(ShareData.WeChatShareData.Channel.WXSceneTimeline);
                break;
            case QQ:
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonShareQQ);
                mPoiDetailShareModel.shareToQQ();
                break;
            case None:
                TrackingManager.getInstance().trackAction(Screen.POIDetail, Action.Click, Label.ButtonCancelShare);
                break;
        }
        // The window closes after every choice, cancel included.
        shareWindowDismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, and super is called only on that path.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> photoPaths;
            Intent intent;
            switch (requestCode) {
                case 104:
                    // The photo paths picked in the dialog from createPost are passed on to
                    // CreatePostActivity.
                    photoPaths = SelectImageUtils.getSelectedPhotoPaths(data);
                    intent = new Intent(mContext, CreatePostActivity.class);
                    intent.putExtra("postImages", photoPaths);
                    startActivity(intent);
                    ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initShareModel() {
        // The listener stays null unless the host activity implements the social listener
        // interface. The helper is registered either way and unregistered in onDestroy.
        SocialManager.SocialManagerListener listener = null;
        if (getActivity() instanceof SocialManager.SocialManagerListener) {
            Log.d(TAG, "yes,context instanceOf SocialManager.SocialManagerListener!");
            listener = (SocialManager.SocialManagerListener)getActivity();
        } else {
            Log.d(TAG, "no,context not instanceOf SocialManager.SocialManagerListener!");
        }
        mSharePostHelper = SharePostHelper.register(listener);
        // The share model is built in onCreate with the data field as it is at that point. Data
        // that is loaded later by id gets a new model in getPoiByID.
        mPoiDetailShareModel = new PoiDetailShareModel(getActivity(), data, mSharePostHelper);
    }
}
