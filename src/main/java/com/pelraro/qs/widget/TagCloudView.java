/*
 * setTags adds one TextView per tag and then the shared ellipsis view, which is always the last
 * child. onMeasure measures every tag with no limits and, in single-line mode, decides which tags
 * stay visible. It also sums the line widths and heights to get the view's size. onLayout then
 * places only the children that are not GONE, using the same wrapping rule, so both passes agree
 * on which tag goes on which line.
 */
package com.pelraro.qs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraro.qs.R;

import java.util.List;

/**
 * Tappable text tags laid out left to right and wrapped onto new lines. In single-line mode the
 * tags that do not fit are hidden and a trailing "..." tag (position -1) stands for them.
 */
public class TagCloudView extends ViewGroup {

    private OnTagClickListener mOnTagClickListener;
    private boolean mSingleLine;
    /**
     * Created once in the constructor and added again by each setTags; onMeasure relies on it
     * being the last child.
     */
    private final TextView mEllipsis;

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEllipsis = createTag("...", -1);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void singleLine(boolean singleLine) {
        mSingleLine = singleLine;
        // A new layout pass is needed because the mode changes which tags are hidden.
        requestLayout();
    }

    public void setTags(List<String> tags) {
        // This also detaches mEllipsis, which lets the next addView attach it again; adding a view
        // that still has a parent throws.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(createTag(tags.get(i), i));
        }
        addView(mEllipsis);
    }

    private TextView createTag(String text, final int position) {
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextColor(getResources().getColor(R.color.title_background));
        // The 4 dp right padding, in pixels, is the only gap between tags, because x moves forward
        // by each tag's measured width.
        tag.setPadding(0, 0, (int) (4 * getResources().getDisplayMetrics().density), 0);
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(position);
                }
            }
        });
        return tag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width sets no limit, so tags never wrap and none are hidden.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // The minus one leaves out the ellipsis, the last child.
        int tagCount = getChildCount() - 1;
        // The ellipsis is measured first so that its width is known when the room for each tag is
        // worked out.
        mEllipsis.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int x = 0, lineHeight = 0, height = 0, usedWidth = 0;
        boolean hidden = false;
        for (int i = 0; i < tagCount; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = child.getMeasuredWidth();
            if (mSingleLine) {
                // The last tag may use the room the "..." would take; earlier tags must leave it.
                int room = i == tagCount - 1 ? maxWidth : maxWidth - mEllipsis.getMeasuredWidth();
                // Once one tag is hidden, every later tag is hidden too, even a narrower one, so
                // the tags that show are always a prefix of the list. For example, with maxWidth
                // 300, an ellipsis 30 wide and tags of 100, 150 and 80: the first two fit within
                // 270 and reach x=250. The last tag may use the full 300, but 250+80 is 330, so it
                // is hidden and "..." is shown.
                if (hidden || x + w > room) {
                    hidden = true;
                    child.setVisibility(GONE);
                    continue;
                }
            } else if (x > 0 && x + w > maxWidth) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // The tag is made visible again because an earlier pass may have hidden it.
            child.setVisibility(VISIBLE);
            x += w;
            usedWidth = Math.max(usedWidth, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        mEllipsis.setVisibility(hidden ? VISIBLE : GONE);
        if (hidden) {
            // The ellipsis sits right after the last visible tag, at x, so it adds its width
            // there.
            usedWidth = Math.max(usedWidth, x + mEllipsis.getMeasuredWidth());
            lineHeight = Math.max(lineHeight, mEllipsis.getMeasuredHeight());
        }
        height += lineHeight;
        // resolveSize keeps the wanted size within the size and mode that the parent allows.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This uses the same wrapping test as onMeasure, so lines break at the same tags.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            // In single-line mode nothing wraps; the visible tags and the "..." all go on one
            // line.
            if (!mSingleLine && x > 0 && x + w > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y,
                    getPaddingLeft() + x + w, getPaddingTop() + y + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
