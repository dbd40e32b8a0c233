/*
 * Loads the "loadUrl" extra into a WebView with JavaScript on. The screen title is "titleString"
 * if given, otherwise each title the page reports. When the SettingUtils.SHOW_SHARE flag is set,
 * the right title button opens a share panel. Its choices go to a BannerCampaignShareModel built
 * from the ad in the share extras, and the SharePostHelper registered for it is released in
 * onDestroy. Back first walks the WebView's history and leaves the screen only when there is none.
 * The social listener callbacks have empty bodies.
 */
package com.pelraro.qs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.AdData;
import com.pelraro.qs.utils.SettingUtils;
import com.pelraro.qs.utils.share.BannerCampaignShareModel;
import com.pelraro.qs.utils.share.SharePostHelper;
import com.pelraro.qs.utils.share.ShareUtils;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.events.ShareData;

/**
 * Shows a web page in the app: the terms, privacy, about and feedback pages and ad links. Extras:
 * "loadUrl", and "titleString" (optional; the page's own title is used without it).
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, SocialManager.SocialManagerListener {

    /**
     * Protected, like loadUrl and titleString, so subclasses can reach the view and the extras
     * read in onCreate.
     */
    protected WebView webView;
    protected String loadUrl;
    /**
     * Null when the extra is absent; onReceivedTitle checks it so a given title is never replaced
     * by the page's.
     */
    protected String titleString;
    /** Set when an ad banner opens the page with "showShare": the ad in "share_extra" is shared. */
    private SharePostHelper mSharePostHelper;
    /**
     * Null unless sharing was enabled; showSharePanel uses it, and the share button only gets a
     * click listener in that case.
     */
    private BannerCampaignShareModel mShareModel;
    /**
     * Held in a field so the item callback can dismiss the same window it was created with.
     */
    private PopupWindow shareWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        loadUrl = getIntent().getStringExtra("loadUrl");
        titleString = getIntent().getStringExtra("titleString");

        View titleView = findViewById(R.id.web_view_title);
        titleView.findViewById(R.id.title_btn_back).setOnClickListener(this);
        Button shareBtn = (Button) titleView.findViewById(R.id.title_btn_right);
        // Without the flag the button stays in the layout but invisible, so it still takes up its
        // space in the title bar.
        if (getIntent().getBooleanExtra(SettingUtils.SHOW_SHARE, false)) {
            // When the flag is set, the share extra bundle must be present, or getBundleExtra
            // returns null and this line throws.
            AdData adData = (AdData) getIntent().getBundleExtra(SettingUtils.SHARE_EXTRA).getSerializable(SettingUtils.SHARE_BEAN);
            // Registered here and unregistered in onDestroy, so the helper lives exactly as long
            // as the activity.
            mSharePostHelper = SharePostHelper.register(this);
            mShareModel = new BannerCampaignShareModel(this, adData, mSharePostHelper);
            shareBtn.setText(R.string.menu_more);
            shareBtn.setOnClickListener(this);
        } else {
            shareBtn.setVisibility(View.INVISIBLE);
        }
        titleText = (TextView) titleView.findViewById(R.id.title_text_title);
        // A given title is set once here; without one the title is left alone until the page
        // reports its own.
        if (titleString != null) {
            setTitle(titleString);
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser, which is what gives onBackPressed a history to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleString == null) {
                    setTitle(title);
                }
            }
        });
        // With no URL nothing is loaded and the view stays blank.
        if (loadUrl != null) {
            webView.loadUrl(loadUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.title_btn_right) {
            showSharePanel();
        }
    }

    private void showSharePanel() {
        shareWindow = ShareUtils.get().showShareWindow(this, new ShareUtils.OnShareClickListener() {
            @Override
            public void onShareItemClicked(ShareUtils.ShareType type) {
                switch (type) {
                    case Weibo:
                        mShareModel.shareToWeiBo();
                        break;
                    case Wechat:
                        mShareModel.shareToWeChat(ShareData.WeChatShareData.Channel.WXSceneSession);
                        break;
                    case WeChatFriendCircle:
                        mShareModel.shareToWeChat(ShareData.WeChatShareData.Channel.WXSceneTimeline);
                        break;
                    case QQ:
                        mShareModel.shareToQQ();
                        break;
                    default:
                        break;
                }
                // Dismissed after any choice, including types that have no share action.
                shareWindow.dismiss();
            }
        });
        // The WebView only anchors the popup to this window; the panel itself is placed at the
        // bottom of the screen.
        shareWindow.showAtLocation((View) findViewById(R.id.web_view), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSharePostHelper != null) {
            mSharePostHelper.unRegister();
        }
    }

    @Override
    public void onAuthComplete(Provider provider, boolean isSuccess, boolean isFirstLogin) {

    }

    @Override
    public void onShareComplete(Provider provider, boolean isSuccess, String errorString) {

    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            // Runs after super so it replaces the exit animation of the finish that the default
            // back handling performs.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }
}
