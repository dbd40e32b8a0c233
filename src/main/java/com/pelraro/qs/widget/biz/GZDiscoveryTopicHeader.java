/*
 * Displays a two-column grid of highlighted hot topics that appears only for the GZ city. init
 * inflates and binds the layout, sets up the grid with spacing and attaches an empty adapter.
 * getTopics then fetches topics when GZ is selected and rechecks the city when the response
 * arrives. It either shows the root view and passes the topics to setTopics, or hides the root
 * view. Tapping the more button or its layout logs a click and opens the topic summary screen.
 */
package com.pelraro.qs.widget.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.HotTopicSummaryActivity;
import com.pelraro.qs.activity.adapter.GZDiscoveryTopicAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.location.SelectedCityModel;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.core.APIException;

import java.util.ArrayList;
import java.util.List;

public class GZDiscoveryTopicHeader extends RelativeLayout {

    private static final String TAG = "GZDiscoveryTopicHeader";

    private Context context;

    private GZDiscoveryTopicAdapter mAdapter;

    @Bind(R.id.gz_discovery_topic_header_root_view)
    LinearLayout mRootView;
    @Bind(R.id.gz_topic_recycler_view)
    RecyclerView mTopicRecyclerView;


    public GZDiscoveryTopicHeader(Context context) {
        super(context);
        init();
    }

    public GZDiscoveryTopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GZDiscoveryTopicHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Layout inflation must precede ButterKnife.bind, and binding must precede the RecyclerView
     * setup that uses mTopicRecyclerView.
     */
    private void init() {
        this.context = getContext();

        inflate(context, R.layout.gz_discovery_topic_header, this);
        ButterKnife.bind(this);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        mTopicRecyclerView.setLayoutManager(layoutManager);
        mTopicRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
              /*
               * outRect.left  view的左外边距
               * outRect.right view的右外边距
               * outRect.bottom view的下外边距
               */
                int space2dp = CommonUtils.dip2px(context, 2);
                int space4dp = CommonUtils.dip2px(context, 4);

                // Even adapter positions form the left column and odd positions the right. Outer
                // edges get 4dp and inner edges 2dp, so the gap between columns is 2dp + 2dp =
                // 4dp, matching the outer margin. A position of -1 gives -1 here and falls into
                // the right-column branch.
                int column = parent.getChildAdapterPosition(view) % 2;
                if (column == 0) {
                    outRect.left = space4dp;
                    outRect.right = space2dp;
                } else {
                    outRect.left = space2dp;
                    outRect.right = space4dp;
                }

                // Every item gets a 4dp bottom margin, which also serves as the spacing between
                // rows.
                outRect.bottom = space4dp;

            }
        });
        mAdapter = new GZDiscoveryTopicAdapter(context);
        mTopicRecyclerView.setAdapter(mAdapter);
    }

    @OnClick({R.id.gz_discovery_topic_item_more, R.id.gz_discovery_topic_item_more_layout})
    public void onMoreItemClick() {
        TrackingManager.getInstance().trackAction(Screen.Discovery, Action.Click, Label.ButtonHotissue);
        // The transition cast below needs an Activity context; a plain Context throws
        // ClassCastException.
        getContext().startActivity(new Intent(getContext(), HotTopicSummaryActivity.class));
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    public void setTopics(List<TopicDataList.TopicBean> data) {
        // Null or empty input leaves the adapter's current items untouched. Otherwise the old
        // items are cleared and only entries whose isHighlight is true are kept; for example,
        // three topics with one highlighted show a single cell.
        if (data != null && data.size() > 0) {
            mAdapter.clearAllData();

            List<TopicDataList.TopicBean> newData = new ArrayList<>();
            for (TopicDataList.TopicBean bean : data) {
                if (bean.isHighlight()) {
                    newData.add(bean);
                }
            }
            mAdapter.setData(newData);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Visibility is toggled on mRootView, the bound inner root, not on this layout.
     */
    private void showBanner() {
        mRootView.setVisibility(VISIBLE);
    }

    private void hideBanner() {
        mRootView.setVisibility(GONE);
    }

    public void getTopics() {
        // Outside GZ, no request is made and the header is hidden at once.
        if (SelectedCityModel.getInstance().getSelectedCityType(context) == SelectedCityModel.SelectedCityType.GZ) {

            Log.d(TAG, "getTopic onStart!");
            APIManager.getInstance().getTopics(true, context, new APIResponseTask(new APICallback() {
                @Override
                public void onSuccess(TopicDataList data) {
                    // check cur city
                    if (SelectedCityModel.getInstance().getSelectedCityType(context) != SelectedCityModel.SelectedCityType.GZ) {
                        // Reached when the selected city changed away from GZ while the request
                        // was in flight; the response is dropped.
                        hideBanner();
                    } else {
                        Log.d(TAG, "getTopics onSuccess!");

                        // The topics arrive in the ads field. The header is shown only when that
                        // list is non-empty, and setTopics then filters it.
                        if (data != null && data.ads != null && data.ads.size() > 0) {
                            showBanner();
                            setTopics(data.ads);
                        } else {
                            hideBanner();
                        }
                    }
                }

                @Override
                public void onFail(APIException e) {
                    Log.d(TAG, "getTopics onFail!");
                    // A failed request hides the header; the adapter keeps any earlier items, but
                    // they are not visible.
                    hideBanner();
                }
            }));
        } else {
            hideBanner();
        }
    }
}
