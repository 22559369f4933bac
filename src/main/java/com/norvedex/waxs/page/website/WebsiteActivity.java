/*
 * Opens a URL extra in a WebView, with the title extra in a TitleView. configViews sets up the
 * title bar, JavaScript and DOM storage, the progress bar and both WebView clients. initDatas then
 * loads the URL, or closes the screen when there is none. Back first steps through the page
 * history. finish plays the slide-out that mirrors the slide-in from start, and onDestroy detaches
 * and destroys the WebView.
 */
package com.norvedex.waxs.page.website;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norvedex.waxs.BaseActivity;
import com.norvedex.waxs.R;
import com.norvedex.waxs.commonViews.TitleView;

/**
 * A web page inside the app (points mall, sign-in, terms, help, push links): the page in a WebView
 * under a title bar with the given title. Back goes back in the page's history first.
 */
public class WebsiteActivity extends BaseActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * A null activity is ignored. The new screen slides in from the right while the old one stays
     * put for the stay_300 animation.
     */
    public static void start(Activity activity, String url, String title) {
        if (activity == null) return;
        Intent intent = new Intent(activity, WebsiteActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_website;
    }

    @Override
    public String getPageName() {
        return "网页";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void configViews() {
        TitleView titleView = findViewById(R.id.mTitleView);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing title shows as empty until onReceivedTitle can fill it from the page.
        titleView.getContentView().setText(title == null ? "" : title);
        titleView.setOnClickLeftListener(new TitleView.OnClickLeftListener() {
            @Override
            public void onClickLeft() {
                // The left button goes through onBackPressed, so it also steps back through the
                // page history before closing.
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.mWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // it out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) links stay in this page; other schemes are not for a WebView.
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is visible while progress is below 100 (say 45) and is hidden once it
                // reaches 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The page's own title is shown only when the caller gave none.
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE)) && pageTitle != null) {
                    ((TitleView) findViewById(R.id.mTitleView)).getContentView().setText(pageTitle);
                }
            }
        });
    }

    @Override
    public void initDatas() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A null or empty URL closes the screen before anything loads.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // webView is null after onDestroy, so the check comes before canGoBack.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every close, including the one from back, ends with the stay_300 / out_to_right pair.
        super.finish();
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is taken out of its parent before destroy, then the field is cleared so
            // back handling no longer uses it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
