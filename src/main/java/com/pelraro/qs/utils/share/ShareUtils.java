/*
 * Builds the share popup and routes its clicks. showShareWindow inflates the layout, binds its
 * views into this instance, shows or hides the report-spam and delete-post sections based on login
 * state and two flags, and returns a PopupWindow. Share buttons report a ShareType to
 * OnShareClickListener, the delete button notifies OnDelPostButtonListener, and report spam makes
 * an API call whose progress goes to OnReportSpamListener. The visibility flags must be set before
 * showShareWindow, and setOnReportSpamClick must come after it, because it needs the window and
 * the bound button.
 */
package com.pelraro.qs.utils.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.UserManager;
import com.pelraro.sdk.core.APIException;

public class ShareUtils {

    /**
     * The share models pass these characters to Uri.encode as ones to leave unescaped, so a URL
     * keeps its separators. Keeping '%' means escapes already in the URL are not encoded a second
     * time.
     */
    public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";

    public interface OnShareClickListener {
        public void onShareItemClicked(ShareType shareType);
    }

    public interface OnDelPostButtonListener {
        public void onDelPostButtonClick();
    }

    private OnDelPostButtonListener mOnDelPostButtonListener;
    private OnShareClickListener mOnShareClickListener;
    /**
     * Both flags are read only inside showShareWindow, so changing them afterwards does not affect
     * a window that is already built.
     */
    private boolean isReportSpamVisible;
    private boolean isDelPostVisible;


    @Bind(R.id.report_spam)
    View mReportSpamBtn;

    @Bind(R.id.report_spam_layout)
    View mReportSpamLayout;

    @Bind(R.id.del_post_layout)
    LinearLayout mDelPostLayout;

    /**
     * Returns a new instance on every call, so listeners and flags are never shared between two
     * windows.
     */
    public static ShareUtils get() {
        return new ShareUtils();
    }

    public void setReportSpamVisible(boolean flag) {
        isReportSpamVisible = flag;
    }

    public void setDelPostVisible(boolean flag) {
        isDelPostVisible = flag;
    }

    /**
     * Throws unless showShareWindow has run, because until then mReportSpamBtn is not bound. The
     * post id is captured in the click listener, which replaces any earlier one.
     */
    public void setOnReportSpamClick(OnReportSpamListener listener, final Integer postId) {
        if(mPopupWindow == null) {
            throw new IllegalStateException("please define share window first");
        }
        mOnReportSpamListener = listener;
        mReportSpamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportSpam(postId);
            }
        });
    }

    public void setOnDelPostButtonListener(OnDelPostButtonListener onDelPostButtonListener) {
        mOnDelPostButtonListener = onDelPostButtonListener;
    }


    /**
     * Each call inflates a new layout and rebinds the fields to it, so the fields always point at
     * the views of the latest window.
     */
    public PopupWindow showShareWindow(Context context, final OnShareClickListener listener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.poi_detail_share_layout, null);
        mOnShareClickListener = listener;
        ButterKnife.bind(this, layout);
        // A logged-out user never sees either section, whatever the two flags say.
        if(UserManager.getInstance().isLogged()) {
            mReportSpamLayout.setVisibility(isReportSpamVisible ? View.VISIBLE : View.GONE);
            mDelPostLayout.setVisibility(isDelPostVisible ? View.VISIBLE :View.GONE);
        } else {
            mReportSpamLayout.setVisibility(View.GONE);
            mDelPostLayout.setVisibility(View.GONE);
        }

        PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.share_window_animation);
        // Gives the window a fully transparent background. Older Android versions need a
        // background before a PopupWindow closes on outside touches.
        window.setBackgroundDrawable(new ColorDrawable(0x0000000));
        // A touch that reaches the layout itself reports ShareType.None, the same as the cancel
        // button. Returning false leaves the event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onShareItemClicked(ShareType.None);
                return false;
            }
        });
        // Kept only so that setOnReportSpamClick can check that a window exists.
        mPopupWindow = window;
        return window;
    }
    private PopupWindow mPopupWindow;

    private OnReportSpamListener mOnReportSpamListener;
    private static final String TAG = "ShareUtils";
    /**
     * The listener is checked for null at each step, so report spam still runs without one. A
     * failure is also logged under TAG.
     */
    private void reportSpam(final Integer postId) {
        if(mOnReportSpamListener != null) {
            mOnReportSpamListener.onStart();
        }
        // The super calls keep APICallback's base handling before the listener is notified.
        APIManager.getInstance().reportSpam(postId, new APIResponseTask(new APICallback() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                if(mOnReportSpamListener != null) {
                    mOnReportSpamListener.onSuccess();
                }
            }

            @Override
            public void onFail(APIException e) {
                super.onFail(e);
                Log.d(TAG, "reportSpam onFailure!");
                if(mOnReportSpamListener != null) {
                    mOnReportSpamListener.onFail(e);
                }
            }
        }));
    }

    public interface OnReportSpamListener {
        public void onStart();
        public void onSuccess();
        public void onFail(APIException e);
    }

    /**
     * None stands for cancel and for a touch on the popup's background, not for a share target.
     */
    public enum ShareType { Weibo, Wechat, WeChatFriendCircle, QQ, None }

    @OnClick(R.id.poi_detail_share_wb)
    public void onShareWeiBoClick() {
        // mOnShareClickListener is assigned in showShareWindow, and these handlers are only bound
        // there. It is null only if a null listener was passed in.
        mOnShareClickListener.onShareItemClicked(ShareType.Weibo);
    }

    @OnClick(R.id.poi_detail_share_wx)
    public void onShareWeChatClick() {
        mOnShareClickListener.onShareItemClicked(ShareType.Wechat);
    }

    @OnClick(R.id.poi_detail_share_qq)
    public void onShareQQClick() {
        mOnShareClickListener.onShareItemClicked(ShareType.QQ);
    }

    @OnClick(R.id.poi_detail_share_friends)
    public void onSharePYQClick() {
        mOnShareClickListener.onShareItemClicked(ShareType.WeChatFriendCircle);
    }

    @OnClick(R.id.poi_detail_share_cancel)
    public void onShareCancelClick() {
        mOnShareClickListener.onShareItemClicked(ShareType.None);
    }

    @OnClick(R.id.del_post_btn)
    public void onDelPostBtnClick() {
        // The delete listener is optional, so a click with none registered does nothing.
        if(mOnDelPostButtonListener != null) {
            mOnDelPostButtonListener.onDelPostButtonClick();
        }
    }
}
