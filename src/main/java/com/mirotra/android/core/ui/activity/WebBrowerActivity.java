/*
 * Wraps one WebView: onCreate builds the title bar and the view, then loads the extra's address
 * through loadPage. Subclasses use two protected hooks, setFixedTitle and loadPage, and may call
 * them only after super.onCreate has built the views. Titles from the page pass through
 * mFollowPageTitle, which starts true and is only ever cleared.
 */
package com.mirotra.android.core.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.android.core.ui.utils.TitleBarUtils;
import com.mirotra.qzuser.R;

/**
 * In-app web page. The address comes in the String extra "webstr" (FeedbackActivity's FAQ row,
 * NotificationBuilder's link notifications). Links open inside the page, the title follows the
 * page's title, and Back walks the page history before it closes the screen.
 */
public class WebBrowerActivity extends BaseActivity {

    public static final String EXTRA_URL = "webstr";

    /**
     * Returned by TitleBarUtils.initBackTitle. Both the page-title callback and setFixedTitle
     * write into it.
     */
    private TextView mTitleCenter;
    private WebView mWebView;

    /**
     * Cleared by setFixedTitle, so a screen with its own title keeps it when the page loads.
     */
    private boolean mFollowPageTitle = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_web_browser);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_normal);
        mTitleCenter = TitleBarUtils.initBackTitle(this, getString(R.string.profile_web_title));
        initWebView();

        // A launch without the extra shows an empty page.
        loadPage(getIntent().getStringExtra(EXTRA_URL));
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.profile_web_view);
        // Pages may run their scripts, since the WebView default is JavaScript off.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a client, links would leave the app for the system browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Empty titles are skipped, so the bar keeps its last text while a page has none.
                if (mFollowPageTitle && !TextUtils.isEmpty(title)) {
                    mTitleCenter.setText(title);
                }
            }
        });
    }

    /**
     * Loads url in the page. Null or empty does nothing.
     */
    protected void loadPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Shows title in the title bar and keeps it there whatever the page's own title is.
     */
    protected void setFixedTitle(CharSequence title) {
        mFollowPageTitle = false;
        mTitleCenter.setText(title);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside this view first; only on the first page does
        // it close the screen.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any load and frees the WebView before super.onDestroy. The view must not be used
        // after destroy().
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
