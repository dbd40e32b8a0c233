/*
 * A banner view that inflates its layout, binds its image, and immediately asks APIManager for the
 * topic list. On success, initBanner picks the ad whose AppPage link id equals the topic id passed
 * to the constructor and which has both a banner image and a banner link. It then loads that image
 * and makes it open the banner link in WebViewActivity when tapped. On a failed request or no
 * matching ad, it hides the image. mTopic, set by initBanner, is the state that the click listener
 * reads later.
 */
package com.pelraro.qs.widget.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.utils.LinkUtils;
import com.pelraro.sdk.core.APIException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CampaignsEntranceBanner extends RelativeLayout {

    private static final String TAG = "CampaignsEntranceBanner";

    @Bind(R.id.banner_image_view)
    ImageView mCampaignImg;

    /**
     * Uses one placeholder for loading, empty URI and failure. Images are cached in memory and on
     * disk, and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    private DisplayImageOptions options;
    private Context context;

    /**
     * The matched ad, or null when none matched on the last result.
     */
    private TopicDataList.TopicBean mTopic;
    private String mTopicId;

    /**
     * Every constructor needs a topicId, so LayoutInflater, which calls the (Context,
     * AttributeSet) form, cannot build this view from XML.
     */
    public CampaignsEntranceBanner(Context context, String topicId) {
        super(context);
        init(topicId);
    }

    public CampaignsEntranceBanner(Context context, AttributeSet attrs, String topicId) {
        super(context, attrs);
        init(topicId);
    }

    public CampaignsEntranceBanner(Context context, AttributeSet attrs, int defStyleAttr, String topicId) {
        super(context, attrs, defStyleAttr);
        init(topicId);
    }

    /**
     * Inflating must precede bind so banner_image_view exists, and bind must precede getTopics
     * because both result handlers touch mCampaignImg.
     */
    private void init(String topicId) {
        this.context = getContext();
        inflate(this.context, R.layout.campaigns_entrance_banner, this);
        ButterKnife.bind(this);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_loading_retangle)
                .showImageForEmptyUri(R.mipmap.image_loading_retangle)
                .showImageOnFail(R.mipmap.image_loading_retangle)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        this.mTopicId = topicId;

        getTopics();

    }

    private void initBanner(TopicDataList data) {
        if (data == null) {
            hideAdBanner();
            return;
        }

        if (data.ads == null) {
            hideAdBanner();
            return;
        }

        if (data.ads.size() == 0) {
            hideAdBanner();
            return;
        }

        // Cleared first so a match from an earlier result is not kept when the new list has none.
        this.mTopic = null;

        // The loop never breaks, so when ads A and B both match, B is shown.
        for (TopicDataList.TopicBean bean : data.ads) {
            // A null or empty topic id never matches, so the banner hides.
            if (!TextUtils.isEmpty(this.mTopicId) && mTopicId.equals(LinkUtils.getId(bean.link, LinkUtils.LinkType.AppPage))
                    && null != bean.banner_link && null != bean.banner_img) {
                this.mTopic = bean;
            }
        }

        if (this.mTopic == null) {
            hideAdBanner();
            return;
        }

        // Made visible again because an earlier failure or miss may have set it to GONE.
        mCampaignImg.setVisibility(VISIBLE);

        ImageLoader.getInstance().displayImage(this.mTopic.banner_img, mCampaignImg, options);

        // mTopic is read at tap time, so a later getTopics result changes where the tap leads.
        mCampaignImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With topic id 42, the tracking label is the ButtonEventApplication label
                // followed by "_42".
                TrackingManager.getInstance().trackAction(Screen.HotTopic, Action.Click, String.format("%s_%s", Label.ButtonEventApplication, mTopicId));

                gotoWebView(CampaignsEntranceBanner.this.mTopic.banner_link, "", false);
            }
        });
    }

    /**
     * Public so callers can refresh. Each result reruns initBanner or hides the image.
     */
    public void getTopics() {
        APIManager.getInstance().getTopics(false, this.context, new APIResponseTask<>(new APICallback<TopicDataList>() {

            @Override
            public void onSuccess(TopicDataList data) {
                Log.d(TAG, "getTopics onSuccess!");

                initBanner(data);
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "getTopics onFail!");

                hideAdBanner();

            }
        }));
    }

    /**
     * GONE removes the image from layout. The banner layout itself keeps its visibility.
     */
    public void hideAdBanner() {

        mCampaignImg.setVisibility(GONE);
    }

    /**
     * The cast needs this view's context to be an Activity, or it throws ClassCastException. The
     * only caller passes an empty title and disables sharing.
     */
    private void gotoWebView(String url, String tagString, boolean canShare) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("titleString", tagString);
        intent.putExtra("showShare", canShare);

        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

}
