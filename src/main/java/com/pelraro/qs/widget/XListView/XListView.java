package com.pelraro.qs.widget.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;

/**
 * A ListView with pull-to-refresh and load-more. Its own header is row 0: pulling the top of the
 * list down opens it, and letting go past its full height hands a refresh to the listener. Pulling
 * up at the end of the list, or tapping the footer, hands a load-more to the listener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Drag distance is divided by this, so the header follows the finger at a slower pace. */
    private static final float OFFSET_RADIO = 1.8f;
    /** Pull-up distance in dp past the end of the list that asks for more. */
    private static final int PULL_LOAD_MORE_DELTA = 50;

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;

    private final LinearLayout mHeaderView;
    private final TextView mHeaderText;
    private final int mHeaderHeight;
    private final TextView mFooterView;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    /**
     * -1 means no starting point for the current drag.
     */
    private float mLastY = -1;
    /**
     * Upward drag in pixels, counted only while the last row is on screen; cleared on each down
     * and at the end of a gesture.
     */
    private float mPullUp = 0;
    /**
     * Row heights by adapter position, header included at position 0.
     */
    private final SparseIntArray mItemHeights = new SparseIntArray();

    /**
     * Implemented by the screens that show an XListView: told when the user asks for a refresh
     * or for more rows. The screen calls stopRefresh or stopLoadMore when the data is in.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Full header height; letting go with the header taller than this starts a refresh.
        mHeaderHeight = (int) (60 * density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setText(R.string.xlistview_header_hint_normal);
        mHeaderView.addView(mHeaderText);
        // Starts at height 0, hidden; its height is the pull state.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added first, so the header is adapter position 0 and data rows start at 1.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        mFooterView.setText(R.string.xlistview_footer_hint_normal);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // A list row keeps its height even when GONE, so the footer text sits in a wrapper that
        // shrinks to nothing while the text is hidden.
        LinearLayout footer = new LinearLayout(context);
        // The text sits in a wrapper row, so hiding the text shrinks that row to nothing.
        footer.addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        // Hidden until setPullLoadEnable(true).
        mFooterView.setVisibility(GONE);

        // super, because the override below only stores the outside listener; this class forwards
        // every scroll event to it.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Closes the header; a refresh already running stays flagged until stopRefresh.
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterView.setVisibility(enable ? VISIBLE : GONE);
        if (!enable) {
            // Drops a pending load so that enabling again can start a new one.
            mPullLoading = false;
        }
    }

    /**
     * Does nothing unless a refresh is running.
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderText.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * How far the list has scrolled from its top, in pixels, counted from the rows' heights as
     * they were laid out.
     */
    public int getComputedScrollY() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        // Records the rows now on screen before summing.
        recordItemHeights();
        int scrollY = -first.getTop();
        // Rows never laid out (after a jump) are counted at the height of the first shown row.
        for (int i = 0; i < getFirstVisiblePosition(); i++) {
            // Example: rows 0 to 2 recorded at 0, 120 and 120, first shown row 30 px above the
            // top: 30 + 0 + 120 + 120 = 270.
            scrollY += mItemHeights.get(i, first.getHeight());
        }
        return scrollY;
    }

    private void recordItemHeights() {
        for (int i = 0; i < getChildCount(); i++) {
            // Overwritten on every call, so a row whose height changed is counted at its newest
            // height.
            mItemHeights.put(getFirstVisiblePosition() + i, getChildAt(i).getHeight());
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        recordItemHeights();
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can arrive with no down before it; that first move only sets the starting
                // point, with a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = mHeaderView.getLayoutParams().height;
                // The header grows only at the top of the list and not during a refresh; once it
                // is open, upward moves shrink it too.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // Example: a 90 px drag grows the header by 50 px (90 / 1.8). Negative heights
                    // are clamped to 0.
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
                    mHeaderText.setText(mHeaderView.getLayoutParams().height > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list pinned at its top, so the drag changes only the header.
                    setSelection(0);
                    // Consumed here, so the list does not scroll while the header is being pulled.
                    return true;
                }
                // getCount includes the header and footer rows, so this holds when the footer row
                // is shown.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUp -= deltaY;
                }
                break;
            // Every action other than down and move ends the gesture.
            default:
                mLastY = -1;
                if (mHeaderView.getLayoutParams().height > 0 && !mPullRefreshing) {
                    if (mEnablePullRefresh && mHeaderView.getLayoutParams().height > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (mPullUp > PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // The list still scrolls and flings with every event except the header pulls returned
        // above.
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // Held at full height until stopRefresh closes it.
        setHeaderHeight(mHeaderHeight);
        mHeaderText.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Also guards footer taps, so onLoadMore is not called again before stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // The list's own LayoutParams class, as set in the constructor.
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(params);
    }
}
