/*
 * setPages builds a CBPageAdapter over the list and gives it to the ViewPager. setPageIndicator
 * builds one dot per item of the same list, and the page-change listener repaints the dots on
 * every page change, including swipes. setPages applies a stored indicator again, so the two may
 * be called in either order. setOnItemClickListener only reaches an adapter that already exists,
 * so it has to follow setPages. startTurning posts adSwitchTask, which posts itself again until
 * stopTurning clears the flag and removes the pending run.
 */
package com.pelraro.qs.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelraro.qs.widget.convenientbanner.adapter.CBPageAdapter;
import com.pelraro.qs.widget.convenientbanner.holder.CBViewHolderCreator;
import com.pelraro.qs.widget.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A page carousel: a ViewPager of item pages built by holders, a row of page dots, and an
 * optional timer that turns to the next page (back to the first one when looping).
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout loPageTurningPoint;
    private final List<ImageView> mPointViews = new ArrayList<>();
    /**
     * This is the same list the adapter holds; the number of dots is read from it.
     */
    private List<T> mDatas;
    private CBPageAdapter<T> pageAdapter;
    private int[] pageIndicatorId;
    private boolean canLoop = true;
    private boolean turning;
    private long autoTurningTime;

    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            // For example, with 3 pages on page 2, next is 3, which is not below the count. If
            // canLoop is set, the pager jumps to page 0 (3 % 3) without animation; if not, it
            // stays put. From page 0 it scrolls smoothly to page 1. With no pages nothing moves,
            // but the task still posts itself again.
            int count = pageAdapter == null ? 0 : pageAdapter.getCount();
            int next = viewPager.getCurrentItem() + 1;
            if (count > 0 && (next < count || canLoop)) {
                viewPager.setCurrentItem(next % count, next < count);
            }
            // Each run schedules the next one, so a single postDelayed keeps the cycle going until
            // stopTurning.
            if (turning) {
                postDelayed(this, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setGravity(Gravity.CENTER_VERTICAL);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.setMargins(margin, margin, margin, margin);
        addView(loPageTurningPoint, pointParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPoint(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        mDatas = datas;
        pageAdapter = new CBPageAdapter<>(holderCreator, datas);
        viewPager.setAdapter(pageAdapter);
        // The dots are rebuilt so their number matches the new list.
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
        return this;
    }

    /**
     * @param pageIndicatorId the unselected dot image, then the selected one
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        // The array is kept so that setPages and notifyDataSetChanged can rebuild the dots.
        this.pageIndicatorId = pageIndicatorId;
        loPageTurningPoint.removeAllViews();
        mPointViews.clear();
        // Before setPages there is no list, so no dots are made; setPages builds them later.
        int count = mDatas == null ? 0 : mDatas.size();
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(padding, 0, padding, 0);
            mPointViews.add(point);
            loPageTurningPoint.addView(point);
        }
        // selectPoint reads entry 0 or 1 of the array, so it needs at least two ids.
        selectPoint(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) loPageTurningPoint.getLayoutParams();
        // Passing 0 instead of TRUE clears the centring rule.
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        loPageTurningPoint.setLayoutParams(params);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // The listener is handed to the current adapter, so a later setPages, which builds a new
        // adapter, needs it set again.
        if (pageAdapter != null) {
            pageAdapter.setOnItemClickListener(onItemClickListener);
        }
        return this;
    }

    public void setPointViewVisible(boolean visible) {
        loPageTurningPoint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void notifyDataSetChanged() {
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        // The dots are rebuilt so their number follows the changed list.
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }
    }

    public boolean isTurning() {
        return turning;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        if (turning) {
            // The pending run is removed first, so two chains of the task never run side by side.
            stopTurning();
        }
        this.autoTurningTime = autoTurningTime;
        turning = true;
        // The first turn comes after one full interval, not at once.
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(adSwitchTask);
    }

    private void selectPoint(int position) {
        for (int i = 0; i < mPointViews.size(); i++) {
            // A position with no matching dot leaves every dot unselected.
            mPointViews.get(i).setImageResource(pageIndicatorId[i == position ? 1 : 0]);
        }
    }
}
