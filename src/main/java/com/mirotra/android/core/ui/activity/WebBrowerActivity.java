package com.mirotra.android.core.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirotra.android.core.ui.activity.base.BaseActivity;
import com.mirotra.qzuser.R;

/**
 * In-app web page. The address comes in the String extra "webstr" (FeedbackActivity's FAQ row,
 * NotificationBuilder's link notifications). Links open inside the page, the title follows the
 * page's title, and Back walks the page history before it closes the screen.
 */
public class WebBrowerActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_URL = "webstr";

    protected TextView mTitleLeft;
    protected TextView mTitleCenter;
    protected WebView mWebView;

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
        initTitle();
        initWebView();

        // A launch without the extra shows an empty page.
        loadPage(getIntent().getStringExtra(EXTRA_URL));
    }

    @SuppressWarnings("deprecation")
    private void initTitle() {
        mTitleLeft = (TextView) findViewById(R.id.title_bar_left);
        Drawable backBtnImg = getResources().getDrawable(R.drawable.nav_back_normal);
        backBtnImg.setBounds(0, 0, backBtnImg.getMinimumWidth(), backBtnImg.getMinimumHeight());
        mTitleLeft.setCompoundDrawables(backBtnImg, null, null, null);
        mTitleLeft.setText(getString(R.string.back));
        mTitleLeft.setOnClickListener(this);

        mTitleCenter = (TextView) findViewById(R.id.title_bar_center);
        mTitleCenter.setText(getString(R.string.profile_web_title));
        mTitleCenter.setVisibility(View.VISIBLE);

        findViewById(R.id.title_bar_right).setVisibility(View.INVISIBLE);
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.profile_web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Without a client, links would leave the app for the system browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }
}
