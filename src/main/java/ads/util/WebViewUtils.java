/*
 * Pauses, resumes and tears down a WebView. pauseTimers and resumeTimers act on every WebView in
 * the process, not only the one passed in.
 */
package ads.util;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView 生命周期工具。
 * 统一处理 WebView 的暂停、恢复、销毁。
 */
public final class WebViewUtils {

    public static void pauseWebView(WebView webView) {
        webView.onPause();
        webView.pauseTimers();
    }

    public static void resumeWebView(WebView webView) {
        webView.onResume();
        webView.resumeTimers();
    }

    public static void destroyWebView(WebView webView) {
        // Requires an attached view: a null parent makes removeView throw NullPointerException.
        // The view is detached before it is destroyed.
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeView(webView);
        webView.clearHistory();

        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeAllViews();
        webView.destroy();
    }
}
