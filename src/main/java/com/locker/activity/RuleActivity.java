package com.locker.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obteza.applocker.R;

import ads.util.WebViewUtils;

/**
 * 协议页面：在 WebView 中打开 extra "url"，extra "privateRule" 为 true 时标题为隐私政策，否则为用户协议。
 */
public class RuleActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);
        initView();
        initData();
    }

    public void initView() {
        webView = findViewById(R.id.wv_rule);
        webView.setWebViewClient(new WebViewClient());
    }

    public void initData() {
        boolean privateRule = getIntent().getBooleanExtra("privateRule", false);
        ((TextView) findViewById(R.id.tv_rule_title)).setText(privateRule ? R.string.rule_privacy_title : R.string.rule_agreement_title);
        String url = getIntent().getStringExtra("url");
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
    protected void onDestroy() {
        WebViewUtils.destroyWebView(webView);
        super.onDestroy();
    }
}
