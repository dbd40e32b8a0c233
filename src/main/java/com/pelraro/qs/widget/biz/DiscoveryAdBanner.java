/*
 * Shows a rotating ad carousel on the discovery screen. Construction inflates the layout and binds
 * mConvenientBanner. It then fills the carousel at once from the ad list cached in preferences and
 * requests fresh ads; the response replaces the pages and sets the rotation interval. Both paths
 * go through initBanner, which filters ads into mData, configures the carousel and starts
 * auto-rotation. A null, empty or failed result hides the carousel. Tapping a page logs a tracking
 * event and opens either a web page or a place detail screen, depending on the type of the ad's
 * link.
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
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.activity.adapter.AdBannerViewHolder;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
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

public class DiscoveryAdBanner extends RelativeLayout{

    private static final String TAG = "DiscoveryAdBanner";

    private Context context;
    @Bind(R.id.discovery_ad_banner)
    ConvenientBanner mConvenientBanner;

    /**
     * Rotation interval in seconds. It is multiplied by 1000 before it reaches startTurning, so
     * the default 5 becomes 5000 ms. A server response overwrites it with rotate_time.
     */
    private int adInterval = 5; //缺省情况下轮播图片间隔时间为5s

    /**
     * Pages currently shown by the carousel. Click positions index into this list, and initBanner
     * clears and refills it in place rather than assigning a new list.
     */
    private List<AdData> mData;

    public DiscoveryAdBanner(Context context) {
        super(context);
        init();
    }

    public DiscoveryAdBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscoveryAdBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. The layout must be inflated before ButterKnife.bind so
     * that mConvenientBanner can be found. Binding must come before initData and getDiscoverAds
     * because both touch the carousel.
     */
    private void init(){
        this.context = getContext();

        inflate(context, R.layout.discovery_fragment_ad_banner, this);
        ButterKnife.bind(this);

        initData();
        getDiscoverAds();
    }

    private void initData(){
        mData = new ArrayList<>();

        // Cached list, looked up with key 1. When nothing is cached, the carousel stays as
        // inflated until the network result arrives.
        AdList adList = PreferencesUtils.loadAdList(context, 1);
        if (adList!=null){
            initBanner(adList.ads);
        }
    }

    private void initBanner(List<AdData> List){
        // A null or empty input hides the carousel. The validity filter below runs only on a
        // non-empty list.
        if (List!=null && List.size()>0){

            mData.clear();

            // 只保留未过期的广告
            for (AdData adData : List){
                if (adData.isValidAd()){
                    mData.add(adData);
                }
            }

            mConvenientBanner.setVisibility(VISIBLE);
            mConvenientBanner.setPages(
                    new CBViewHolderCreator<AdBannerViewHolder>() {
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
                            AdData clickData = mData.get(position);
                            // bannerClick records the tap.
                            bannerClick(clickData);
                        }
                    });

            // Indicator dots and looping are enabled only for two or more ads. With a single ad,
            // the carousel shows it without dots and does not loop.
            mConvenientBanner.setPointViewVisible(mData.size() > 1);
            mConvenientBanner.setCanLoop(mData.size()>1);
            mConvenientBanner.getViewPager().setPageTransformer(true, new DepthPageTransformer());
            mConvenientBanner.notifyDataSetChanged();
            // startSlideBanner does nothing while rotation is already running, so a refill during
            // turning keeps the interval that started it.
            startSlideBanner();
        }else{
            hideAdBanner();
        }
    }

    public void getDiscoverAds(){
        APIManager.getInstance().getDiscoverAds(context, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess(AdList result) {
                Log.d(TAG, "getDiscoverAds() success!");
                // A null result keeps the current interval, either the default 5 seconds or an
                // earlier value, and the carousel is then hidden below.
                if (result != null) {
                    // rotate_time is read as seconds; for example, 3 gives a 3000 ms rotation.
                    DiscoveryAdBanner.this.adInterval = result.rotate_time;
                }
                Log.i(TAG, "adInterval = " + DiscoveryAdBanner.this.adInterval * 1000);

                if (result != null) {
                    DiscoveryAdBanner.this.initBanner(result.ads);
                }else{
                    hideAdBanner();
                }
            }

            @Override
            public void onFail(APIException e) {
                Log.e(TAG, "getDiscoverAds() failed!");
                hideAdBanner();
            }
        }));
    }

    /**
     * Hides only the inner carousel; this layout itself stays visible in the hierarchy.
     */
    public void hideAdBanner(){
        mConvenientBanner.setVisibility(GONE);
    }

    /**
     * Guarded by isTurning so that repeated calls do not restart the timer. stopSlideBanner
     * mirrors this guard for pausing.
     */
    public void startSlideBanner(){
        if (!mConvenientBanner.isTurning()){
            Log.d(TAG, "startTurning adInterval = " + adInterval * 1000);
            mConvenientBanner.startTurning(adInterval * 1000);
        }
    }

    public void stopSlideBanner(){
        if (mConvenientBanner.isTurning()){
            Log.d(TAG, "stopSlideBanner!");
            mConvenientBanner.stopTurning();
        }
    }

    private void bannerClick(AdData data) {
        // The tracking label is formatted as the banner label, an underscore and the ad id; for
        // example, id 42 gives "<ButtonBanner>_42".
        TrackingManager.getInstance().trackAction(Screen.Discovery, Action.Click, String.format("%s_%s", Label.ButtonBanner, data.id));
        // Only Web and Place links navigate. Any other link type is tracked but opens nothing.
        LinkUtils.LinkType type = LinkUtils.getType(data.link);
        if (type == LinkUtils.LinkType.Web){
            // Web ads open with an empty title and sharing enabled, and the ad itself is passed as
            // the share payload.
            gotoWebView(data.link, "", data, true);
        }else if (type == LinkUtils.LinkType.Place){
            String POI_ID = LinkUtils.getId(data.link, type);
            gotoPoiDetail(POI_ID);
        }
    }

    /**
     * The ad is put in a Bundle under share_bean, and that Bundle is stored under share_extra, so
     * the receiving activity must read both keys in that nesting.
     */
    private void gotoWebView(String url, String tagString, AdData data, boolean onShare){
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("loadUrl",url);
        intent.putExtra("titleString",tagString);
        intent.putExtra("showShare",onShare);

        Bundle extra = new Bundle();
        extra.putSerializable("share_bean", data);
        intent.putExtra("share_extra", extra);

        // The cast on the next line requires this view's context to be an Activity; any other
        // Context throws ClassCastException.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private void gotoPoiDetail(String POI_ID){
        Intent intent = new Intent(context, PostCommonActivity.class);
        // The place opens in PostCommonActivity with category 2 and the id taken from the link
        // under poiID. The same Activity-context requirement applies to the transition below.
        intent.putExtra("category", 2);
        intent.putExtra("poiID", POI_ID);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }
}
