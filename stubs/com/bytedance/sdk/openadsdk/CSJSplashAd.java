// Stand-in for the Pangle/CSJ splash ad: a blank view in the given container, shown, then closed when its countdown ends.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CSJSplashAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** 倒计时（毫秒）与倒计时结束时的关闭类型 */
    public static final long COUNTDOWN_MS = 5000;
    public static final int CLOSE_TYPE_COUNTDOWN = 3;
    final View view;
    SplashAdListener listener;

    CSJSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(0xFFDDDDDD);
        view.setContentDescription("splash ad");
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        });
    }

    public void showSplashView(ViewGroup container) {
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TTAdNative.MAIN.post(() -> {
            if (listener != null) {
                listener.onSplashAdShow(this);
            }
        });
        TTAdNative.MAIN.postDelayed(() -> {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (listener != null) {
                listener.onSplashAdClose(this, CLOSE_TYPE_COUNTDOWN);
            }
        }, COUNTDOWN_MS);
    }

    public void setSplashAdListener(SplashAdListener l) {
        listener = l;
    }

    public int getInteractionType() {
        return TTNativeExpressAd.INTERACTION_TYPE;
    }

    /**
     * The listener is dropped here, whereas the CSJ SDK uses it to report download progress.
     */
    public void setDownloadListener(TTAppDownloadListener l) {
    }
}
