/*
 * Shows a home feed: a ListView of posts fetched in pages of 10 from APIManager, with an ad banner
 * ViewPager as the list header and a load-more footer. onCreateView builds the list and requests
 * the first page. Scrolling to the end while idle requests the next page, using the adapter's
 * count as the offset. The banner advances on a Timer that onResume starts and onPause cancels,
 * and DotsView follows the current page. Like and unlike events from the flux post store trigger
 * another fetch, and each successful fetch writes the adapter's data back to that store.
 */
package com.pelraro.qs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.adapter.PostListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.LinkUtils;
import com.pelraro.qs.widget.DotsView;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.flux.Event;
import com.pelraro.sdk.flux.EventListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivityFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener{

    private String TAG = "HomeActivityFragment";
    private ListView postListView;
    private PostListAdapter postListAdapter;
    private ArrayList<PostData> postList = new ArrayList<>();
    private ViewPager adPager;
    private DotsView mDotsView;
    /**
     * A new Timer is created on each resume because a cancelled Timer cannot schedule tasks again.
     */
    Timer adTimer;
    private View footerView;
    /**
     * Total post count reported by the last response; compared with the adapter count to decide
     * whether the footer shows.
     */
    private int totalPost;
    private ImageButton createPostButton;

    /**
     * Last scroll position and state reported by the ListView; isScrollCompleted reads these to
     * detect reaching the bottom.
     */
    private int currentFirstVisibleItem = 0;
    private int currentVisibleItemCount = 0;
    private int currentScrollState = 0;
    /**
     * Set before a load-more request and cleared on success or failure, so scrolling cannot start
     * overlapping page requests.
     */
    private Boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFluxEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeFluxEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        postListView = (ListView) rootView.findViewById(R.id.home_postListView);
        createPostButton = (ImageButton) rootView.findViewById(R.id.home_createPostButton);


        // Banner stuff
        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.post_list_header, postListView, false);
        adPager = (ViewPager) header.findViewById(R.id.adPager);
        PagerAdapter mPagerAdapter = new BannerPagerAdapter(getChildFragmentManager());
        adPager.setAdapter(mPagerAdapter);
        mDotsView = (DotsView) header.findViewById(R.id.bannerPageIndicator);
        // The dot count is set only once, from the ad list size at view creation.
        mDotsView.setNumberOfPage(mPagerAdapter.getCount());
        mDotsView.setDotRessource(R.mipmap.dot_selected, R.mipmap.dot_unselected);
        mDotsView.selectDot(0);
        adPager.addOnPageChangeListener(this);

        footerView = inflater.inflate(R.layout.list_loadmore_footer, postListView, false);
        // The footer is hidden until the first response shows that more posts remain on the
        // server.
        postListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);



        // The header takes list position 0, so every post row is shifted down by one;
        // isScrollCompleted accounts for this.
        postListView.addHeaderView(header);
        postListAdapter = new PostListAdapter(getActivity(), R.layout.cell_home_post, postList);
        postListView.setAdapter(postListAdapter);
        postListView.setOnScrollListener(this);

        postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition includes the header and footer rows, which yield no PostData,
                // so the instanceof check ignores taps on them.
                Object item = adapterView.getItemAtPosition(i);
                if (item instanceof PostData) {
                    Log.d(TAG, ((PostData) item).place.id + " clicked");
                }
            }
        });

        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CreatePostActivity.class);
                startActivity(intent);
            }
        });

        // Loads the first page from offset 0, replacing any existing posts.
        getPost(true);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startSlideBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSlideBanner();
    }


    /**
     * Offset is the number of posts already in the adapter, or 0 on reset. For example, with 20
     * posts loaded a non-reset call requests posts 20 to 29.
     */
    private void getPost(final Boolean resetPost){

        int postOffset = postListAdapter.getCount();
        if (resetPost) {
            postOffset = 0;
        }


        APIManager.getInstance().getPosts(null, null, postOffset, 10, new APIResponseTask(new APICallback<PostList>() {
            @Override
            public void onSuccess(PostList result) {
                isLoading = false;
                Log.d(TAG, "onSuccess = " + result.toString());
                if (resetPost) {
                    // A reset replaces the whole list; otherwise the new page is appended to the
                    // end.
                    postListAdapter.setPostList(result.data);
                } else {
                    postListAdapter.addAll(result.data);
                }

                // update flux store
                ActionCreators.invoke(FluxGlobal.getInstance().postStore, "set_post_list", postListAdapter.getData());
                postListAdapter.notifyDataSetChanged();
                totalPost = result.total;
                // The footer stays visible while fewer posts are loaded than exist. For example,
                // 20 loaded of 35 shows it; 35 of 35 hides it.
                if(postListAdapter.getCount() >= totalPost) {
                    footerView.setVisibility(View.GONE);
                }
                else {
                    footerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(APIException e) {
                isLoading = false;
                Log.d(TAG, "onFail = " + e.getLocalizedMessage());
            }
        }));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(final int position) {
        mDotsView.selectDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Supplies one BannerPageFragment per ad in the global ad list and tells each page its index.
     */
    private class BannerPagerAdapter extends FragmentPagerAdapter {

        public BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BannerPageFragment bannerPageFragment = new BannerPageFragment();
            Bundle bundle = new Bundle();
            // The index travels in the arguments Bundle rather than a constructor, because the
            // FragmentManager can recreate the fragment from its arguments alone.
            bundle.putInt("position", position);
            bannerPageFragment.setArguments(bundle);
            return bannerPageFragment;
        }

        @Override
        public int getCount() {
            return AppGlobal.getInstance().adList.size();
        }

    }

    /**
     * Static and public so the framework can re-instantiate it with the no-argument constructor.
     */
    public static class BannerPageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            final int position = bundle.getInt("position");
            View ret = inflater.inflate(R.layout.cell_banner_view, container, false);


            // Guards against an empty ad list, where get(position) would throw; the page then
            // stays an empty banner cell.
            if (AppGlobal.getInstance().adList.size() > 0) {
                final AdData ad = AppGlobal.getInstance().adList.get(position);
                ImageView bannerImage = (ImageView) ret.findViewById(R.id.bannerImage);
                ImageLoaderUtils.displayImage(ad.img, bannerImage, 0);


                ret.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("BannerPageFragment", "onClick" + position);
                        LinkUtils.openLink(BannerPageFragment.this.getActivity(), ad.link, "");
                    }
                });

            }

            return ret;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

    private void startSlideBanner() {
        adTimer = new Timer();
        // adInterval is in seconds. For example, 5 gives 5000 ms, so the first slide comes after 5
        // s and then every 5 s. A zero or negative value schedules nothing, but the Timer is still
        // created so stopSlideBanner has something to cancel.
        long time = AppGlobal.getInstance().adInterval * 1000;
        if(time > 0) {
            adTimer.scheduleAtFixedRate(new BannerTask(), time, time);
        }
    }

    private void stopSlideBanner() {
        adTimer.cancel();
    }



    private class BannerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so pager and dot changes are posted
            // to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    int adCount = AppGlobal.getInstance().adList.size();
                    // nothing to slide without ads
                    if (adCount == 0) {
                        return;
                    }
                    // Wraps to the first page. For example, with 3 ads the pager goes 0, 1, 2,
                    // then back to 0.
                    int position = (adPager.getCurrentItem() + 1) % adCount;
                    adPager.setCurrentItem(position);
                    mDotsView.selectDot(position);
                }
            });
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    private void isScrollCompleted() {
        // Posts sit at list positions 1 to count, and the footer sits at count + 1. The sum
        // therefore exceeds count + 1 only when the footer's position is on screen. For example,
        // with 10 posts, first 5 and visible 7 give 12, which is greater than 11, so once
        // scrolling is idle the next page loads.
        if(currentFirstVisibleItem +  currentVisibleItemCount > postListAdapter.getCount() + 1 && currentScrollState== SCROLL_STATE_IDLE) {
            if(!isLoading) {
                isLoading = true;
                getPost(false);
            }
        }
    }

    /**
     * Flux stuff
     */

    private EventListener onLikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onLikePost");
            // Fetches from the current adapter count, the same request as load-more, but without
            // setting isLoading.
            getPost(false);
        }
    };

    private EventListener onUnlikePost = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onUnlikePost");
            getPost(false);
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy with the same listener instances, so each
     * removal matches its registration.
     */
    private void addFluxEvents() {
        FluxGlobal.getInstance().postStore.addEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.addEventListener("unlike_post", onUnlikePost);
    }

    private void removeFluxEvents() {
        FluxGlobal.getInstance().postStore.removeEventListener("like_post", onLikePost);
        FluxGlobal.getInstance().postStore.removeEventListener("unlike_post", onUnlikePost);
    }

}
