/*
 * Renders the names of users who liked something as tappable text, cut to a set number of lines
 * with a trailing ellipsis link. setLikeDataList records each name with its character range and
 * calls setStrings, whose initView builds HTML links and adds a layout listener. Whenever the text
 * runs past mLikeUserMaxLine lines, the listener drops the names reaching into the tail of the
 * last allowed line, swaps the final name for the ellipsis and rebuilds.
 * LinkMovementMethodOverride routes taps to TextViewURLSpan, which reports either a LikeData with
 * its index or an ellipsis click. setLikeUsersMaxLine must be called before the names are set.
 */
package com.pelraro.qs.widget.biz;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelraro.qs.data.LikeData;

import java.util.ArrayList;
import java.util.List;

public class LikeUserTextView extends TextView {

    /**
     * One entry per non-empty name with its offsets in the rendered text, used to decide which
     * names to drop when the text overflows.
     */
    private List<UserNameCropHelper> mCropHelperList = new ArrayList<>();
    private List<String> mUserNames;
    private List<LikeData> mLikeDataList;

    private static final String ELLIPSIS = ".....";
    private static final String TAG = "LikeUserTextView";
    public final static int UNLIMITED_MAX_LINES = 9999;

    private OnUserNameClickListener mListener;

    /**
     * Zero means unset, and initView throws until setLikeUsersMaxLine gives a positive value.
     */
    private int mLikeUserMaxLine = 0;

    public LikeUserTextView(Context context) {
        super(context);

    }

    public LikeUserTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LikeUserTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnUserNameClickListener(OnUserNameClickListener listener) {
        mListener = listener;
    }

    /**
     * Each name's range assumes a space, comma and space between names, e.g. "ab","cd" give ranges
     * 0-2 and 5-7. Entries with empty names are skipped.
     */
    public void setLikeDataList(List<LikeData> mLikeDataList) {
        this.mLikeDataList = mLikeDataList;
        mUserNames = new ArrayList<>();
        mCropHelperList.clear();
        int startIndex = 0;
        // The list must not be null, and each entry's user must be set, since username is read
        // without a check.
        for(LikeData likeData : mLikeDataList) {
            String nameStr = likeData.user.username;
            if(!TextUtils.isEmpty(nameStr))
            {
                mUserNames.add(nameStr);
                int endIndex = startIndex + nameStr.length();
                // mCropHelperList is cleared above, so only the current entries are kept.
                mCropHelperList.add(new UserNameCropHelper(nameStr, startIndex, endIndex));
                startIndex = endIndex + 3;
            }
        }
        setStrings(mUserNames);
    }

    public void setStrings(List<String> mStrings) {
        // The list is kept by reference; resetUserNamesAccordingEndOfLine later removes and adds
        // items in it.
        mUserNames = mStrings;
        initView();
    }

    public void setLikeUsersMaxLine(int maxLine) {
        mLikeUserMaxLine = maxLine;
    }

    private void initView() {
        // Both checks run before any text is set, so an empty list or a missing max line count
        // throws instead of rendering.
        if(mUserNames == null || mUserNames.size() == 0) {
            throw new IllegalStateException("must be set strings first!");
        }

        if(mLikeUserMaxLine == 0) {
            throw new IllegalStateException("must be set max lines!");
        }
        handleText();
        setMaxLines(mLikeUserMaxLine);

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int lineCount = getLineCount();
                Log.d(TAG, "(onLayoutChange)likeText.getLineCount = " + lineCount);
                // Overflow example: with a maximum of 2 lines and the second line ending at offset
                // 20, every name ending at 15 or later is dropped. The last remaining name is then
                // replaced by the ellipsis and the text rebuilt, which triggers another layout and
                // check.
                if (lineCount > mLikeUserMaxLine) {
                    int endOfLastLine = getLayout().getLineEnd(mLikeUserMaxLine - 1);
                    Log.d(TAG, "endOfLastLine = " + endOfLastLine);
                    resetUserNamesAccordingEndOfLine(endOfLastLine);
                    Log.d(TAG, mUserNames.toString());
                    handleText();
                } else {
                    Log.d(TAG, "removeOnLayoutChangeListener!");
                    // Once the text fits, the listener removes itself, so later layouts of this
                    // view are not checked.
                    removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    private String getHrefStrings() {
        List<String> result = new ArrayList<>();
        int i;
        for (i = 0; i < mUserNames.size(); i++) {
            // Each href is the name's index in mUserNames, parsed back in TextViewURLSpan.onClick.
            // The ellipsis gets a link only when it is the last item, with the ellipsis itself as
            // href.
            if (!ELLIPSIS.equals(mUserNames.get(i))) {
                result.add(String.format("<a style=\"text-decoration:none;\" href='%s'>%s </a>", i, mUserNames.get(i)));
            } else if (i == mUserNames.size() - 1) {
                result.add(String.format("<a style=\"text-decoration:none;\" href='%s'>%s </a>", ELLIPSIS, mUserNames.get(i)));
            }
        }

        String individualSeparator = ", ";
        String finalSeparator = "  ";

        // Join the list, using the final separator before a trailing ellipsis
        StringBuilder sb = new StringBuilder();
        boolean firstTime = true;
        for (i = 0; i < result.size(); i++) {
            // No separator before the first item. For example, names ab and cd with a final
            // ellipsis join as the ab link, ", ", the cd link, two spaces, then the ellipsis link.
            if (firstTime) {
                firstTime = false;
            } else if (i < result.size() - 1) {
                sb.append(individualSeparator);
            } else {
                if (ELLIPSIS.equals(mUserNames.get(mUserNames.size() - 1))) {
                    sb.append(finalSeparator);
                } else {
                    sb.append(individualSeparator);
                }
            }
            sb.append(result.get(i));
        }
        return sb.toString();
    }

    private void handleText() {
        setText(Html.fromHtml(getHrefStrings()));
        // With a movement method set, TextView keeps its text as a Spannable, which the cast below
        // relies on, so this call must come first.
        setMovementMethod(LinkMovementMethod.getInstance());

        String text = getText().toString();
        int ends = text.length();


        Spannable spannable = (Spannable) getText();
        URLSpan[] urlSpan = spannable.getSpans(0, ends, URLSpan.class);
        // The URLSpans made by Html.fromHtml are copied onto a plain-text builder as
        // TextViewURLSpans at the same offsets. Taps then go to the listener instead of opening a
        // URL, and names are drawn without underline.
        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
        stylesBuilder.clearSpans();
        for (URLSpan url : urlSpan) {
            TextViewURLSpan myURLSpan = new TextViewURLSpan(url.getURL());
            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(stylesBuilder);
        setOnTouchListener(new LinkMovementMethodOverride());
    }

    private void resetUserNamesAccordingEndOfLine(int endOfLastLine) {
        for(UserNameCropHelper entity : mCropHelperList) {
            // A name is dropped when its end reaches into the last five characters of the last
            // allowed line, leaving room for the ellipsis. Removal is by value, so the first equal
            // string goes.
            if(entity.endIndex >= endOfLastLine - (ELLIPSIS.length())) {
                mUserNames.remove(entity.userName);
            }
        }
        // add ellipsis in end of mUserNames to show user "more"
        if (mUserNames.size() > 1) {
            mUserNames.remove(mUserNames.size() - 1);
            mUserNames.add(ELLIPSIS);
        }
    }

    /**
     * Maps a touch to a character offset in the layout and dispatches it to the ClickableSpan at
     * that offset.
     */
    public static class LinkMovementMethodOverride implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;

                int action = event.getAction();
                // Down and up are both consumed over a link so the gesture isn't passed on, but
                // the click fires only on up; touches off a link return false.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Padding is subtracted and scroll added to turn view coordinates into layout
                    // coordinates.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            ClickableSpan ds = link[0];
                            ds.onClick(widget);
                        }
                        return true;
                    }
                }
            }
            return false;
        }

    }

    private class TextViewURLSpan extends ClickableSpan {
        /**
         * Holds the href text: a name index as a string, or ELLIPSIS.
         */
        private String clickIndex;

        public TextViewURLSpan(String clickString) {
            clickIndex = clickString;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (mListener != null) {
                if(!ELLIPSIS.equals(clickIndex)) {
                    try {
                        Log.i(TAG, "clickIndex = " + clickIndex);
                        // The index is looked up in mLikeDataList. Any exception from parsing or
                        // lookup is caught, and the click then does nothing.
                        int index = Integer.valueOf(clickIndex);
                        mListener.onUserNameClick(mLikeDataList.get(index), index);
                    } catch (Exception e) {
                    }
                } else {
                    Log.i(TAG, "clickIndex = " + ELLIPSIS);
                    mListener.onEllipsisClick();
                }
            }
        }

    }

    /**
     * Records a name with its start and end offsets in the rendered text.
     */
    private class UserNameCropHelper {
        public String userName;
        public int startIndex;
        public int endIndex;

        public UserNameCropHelper(String userName, int startIndex, int endIndex) {
            this.userName = userName;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    public interface OnUserNameClickListener {
        void onUserNameClick(LikeData likeData, int position);
        void onEllipsisClick();
    }
}
