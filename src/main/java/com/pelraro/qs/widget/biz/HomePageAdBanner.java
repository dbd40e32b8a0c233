/*
 * Shows a rotating home-page ad carousel inside a RelativeLayout. On construction it inflates its
 * layout, binds the ConvenientBanner and fills the carousel from an ad list cached in preferences,
 * then requests fresh ads. Each list goes through initBanner, which filters valid ads into mData
 * and starts paging; an empty, null or failed result hides the carousel. A tap on a page maps its
 * position back to mData and opens either a web page or a topic screen, depending on the ad link's
 * type. Callers can pause and resume auto-paging with stopSlideBanner and startSlideBanner.
 */
package com.pelraro.qs.widget.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.HotTopicActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.activity.adapter.AdBannerViewHolder;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.data.gson.AdList;
import com.pelraro.qs.utils.LinkUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.convenientbanner.ConvenientBanner;
import com.pelraro.qs.widget.convenientbanner.holder.CBViewHolderCreator;
import com.pelraro.qs.widget.convenientbanner.listener.OnItemClickListener;
import com.pelraro.qs.widget.transforms.DepthPageTransformer;
import com.pelraro.sdk.core.APIException;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdBanner extends RelativeLayout {
    @Bind(R.id.discovery_ad_banner)
    ConvenientBanner mConvenientBanner;
    private Context context;
    private List<AdData> mData;
    /**
     * Seconds between automatic page turns. The server's rotate_time replaces it, and it is
     * multiplied by 1000 when handed to the banner, so 5 gives 5000 ms.
     */
    private int adInterval = 5; // second
    private static final String TAG = "HomePageAdBanner";

    public HomePageAdBanner(Context context) {
        super(context);
        init();
    }

    public HomePageAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomePageAdBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        context = getContext();
        inflate(context, R.layout.home_page_fragment_ad_banner, this);
        // Binding must follow inflate so the banner view exists, since both initData and the
        // request below use mConvenientBanner.
        ButterKnife.bind(this);
        initData();
        getHomePageAds();
    }

    private void initData() {
        mData = new ArrayList<>();
        // The cached list lets the carousel show before the network reply arrives; a null result
        // leaves the banner as inflated until the request completes.
        AdList adList = PreferencesUtils.loadAdList(context, 0);
        if(adList != null) {
            initBanner(adList.ads);
        }
    }

    private void initBanner(List<AdData>ads) {
        if(ads != null && ads.size() > 0) {
            // The same mData instance is handed to setPages and read by the click listener, so it
            // is cleared and refilled in place rather than replaced.
            mData.clear();
            for(AdData ad : ads) {
                if(ad.isValidAd()) {
                    mData.add(ad);
                }
            }
            mConvenientBanner.setVisibility(VISIBLE);
            mConvenientBanner.setPages(new CBViewHolderCreator<AdBannerViewHolder>() {
                @Override
                public AdBannerViewHolder createHolder() {
                    return new AdBannerViewHolder();
                }
            }, mData)
                    .setPageIndicator(new int[]{R.mipmap.dot_unselected, R.mipmap.dot_selected})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // position indexes mData, the filtered list given to setPages, not the
                            // raw ads list.
                            AdData adData = mData.get(position);
                            bannerClick(adData);
                        }
                    });
            // With a single ad the dot indicator is hidden and looping is off, so that page stays
            // put.
            mConvenientBanner.setPointViewVisible(mData.size() > 1);
            mConvenientBanner.setCanLoop(mData.size() > 1);
            mConvenientBanner.getViewPager().setPageTransformer(true, new DepthPageTransformer());
            mConvenientBanner.notifyDataSetChanged();
            startSlideBanner();
        } else {
            hideAdBanner();
        }
    }

    public void getHomePageAds() {
        APIManager.getInstance().getHomeAds(context, new APIResponseTask<>(new APICallback<AdList>() {
            @Override
            public void onSuccess(AdList result) {
                Log.d(TAG,"getDiscoverAds() success!");
                if (result != null) {
                    // rotate_time is taken as seconds, like adInterval.
                    adInterval = result.rotate_time;
                    Log.i(TAG, "adInterval = " + adInterval *1000);
                    initBanner(result.ads);
                } else {
                    hideAdBanner();
                }
            }

            @Override
            public void onFail(APIException e) {
                Log.e(TAG,"getDiscoverAds() failed!");
                hideAdBanner();
            }
        }));
    }

    public void hideAdBanner() {
        mConvenientBanner.setVisibility(GONE);
    }

    public void startSlideBanner () {
        // Guarding on isTurning keeps repeated calls from restarting the timer; if it is already
        // turning, the interval it started with stays.
        if(!mConvenientBanner.isTurning()) {
            Log.d(TAG, "startTurning adInterval = " + adInterval * 1000);
            mConvenientBanner.startTurning(adInterval * 1000);
        }
    }

    public void stopSlideBanner() {
        if(mConvenientBanner.isTurning()) {
            Log.d(TAG, "stopSlideBanner!");
            mConvenientBanner.stopTurning();
        }
    }

    private void bannerClick(AdData data) {
        // Links of any type other than Web or AppPage are ignored, so the tap does nothing.
        LinkUtils.LinkType linkType = LinkUtils.getType(data.link);
        if (linkType == LinkUtils.LinkType.Web) {
            gotoWebView(data.link, "", data, true);
        } else if (linkType == LinkUtils.LinkType.AppPage) {
            gotoHotTopicActivity(LinkUtils.getId(data.link, LinkUtils.LinkType.AppPage));
        }
    }

    /**
     * The ad itself travels in a Bundle under share_bean so the web screen can offer sharing;
     * tagString becomes the title and is empty here.
     */
    private void gotoWebView(String url, String tagString, AdData adData, boolean canShare) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("titleString", tagString);
        intent.putExtra("showShare", canShare);
        // share info
        Bundle bundle = new Bundle();
        bundle.putSerializable("share_bean", adData);
        intent.putExtra("share_extra", bundle);

        // The transition override that follows casts context to Activity, so this view must be
        // created with an Activity context.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private void gotoHotTopicActivity(String topicId) {
        Intent intent = new Intent(context, HotTopicActivity.class);
        // topicId is the id LinkUtils extracts from an AppPage link.
        intent.putExtra("topicId", topicId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }


}
