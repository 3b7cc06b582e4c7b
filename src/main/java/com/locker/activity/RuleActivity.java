/*
 * Shows a rules page in a WebView. initData picks the privacy or the agreement title from the
 * boolean "privateRule" and loads the "url" string, skipping the load when it is null.
 * WebViewUtils resumes, pauses and destroys the WebView in step with the activity.
 */
package com.locker.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import ads.util.WebViewUtils;

/**
 * 协议页面：在 WebView 中打开 extra "url"，extra "privateRule" 为 true 时标题为隐私政策，否则为用户协议。
 */
public class RuleActivity extends MyActivity {

    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rule;
    }

    @Override
    public void initView() {
        webView = findViewById(R.id.wv_rule);
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        setTitle(getBoolean("privateRule") ? R.string.rule_privacy_title : R.string.rule_agreement_title);
        String url = getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebViewUtils.resumeWebView(webView);
    }

    @Override
    protected void onPause() {
        WebViewUtils.pauseWebView(webView);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        WebViewUtils.destroyWebView(webView);
        super.onDestroy();
    }
}
