/*
 * Runs a splash ad screen with a 3 second fallback: the constructor arms a delayed timeout
 * message, and the SDK callbacks either show the ad or move on to the next activity. adReady
 * records that a load failure or a render result has arrived. The timeout navigates only while
 * adReady is false, and a render success also removes the pending message. Every exit goes through
 * jumpToMain, which hides the container and, when a target class is set, starts it and finishes
 * the current activity. The WeakHandler holds this controller weakly, so a pending message does
 * not keep the controller reachable.
 */
package ads.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.qq.e.adsa.GDTUtils;

/**
 * 开屏控制器，封装超时策略。
 */
public class SplashAdController implements TTAdNative.CSJSplashAdListener, WeakHandler.MessageListener {

    public static final int SPLASH_TIMEOUT_MS = 3000;  // 3秒超时
    public static final int WHAT_TIMEOUT = 1;

    /**
     * Built with the no-argument Handler constructor, which binds to the constructing thread's
     * Looper, so the controller must be created on a thread that has one, such as the main thread.
     */
    public final WeakHandler handler = new WeakHandler(this);
    public Activity activity;
    public ViewGroup container;
    public BannerListener listener;
    /**
     * Read from GDTUtils.targetClass once, when the controller is created; later changes there are
     * not seen here.
     */
    public Class nextActivity = GDTUtils.targetClass;
    public long startTime = 0L;
    public boolean adReady;

    public SplashAdController(Activity activity, ViewGroup container,
                               BannerListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;

        // 启动超时
        startTime = System.currentTimeMillis();
        // Schedules WHAT_TIMEOUT for 3000 ms from now; onMessage acts on it only if no result has
        // set adReady by then.
        handler.sendEmptyMessageDelayed(WHAT_TIMEOUT, SPLASH_TIMEOUT_MS);
    }

    @Override
    @MainThread
    public void onSplashLoadFail(CSJAdError csjAdError) {
        // Marks a result so a later timeout does nothing; with a listener the failure is reported
        // as code 2, and navigation is left to the listener.
        adReady = true;
        if (listener != null) {
            listener.onError(2);
        } else {
            jumpToMain();
        }
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd ad) {
        if (ad == null) {
            return;
        }

        // 显示广告
        int splashId = RuleConfig.getIdentifier(activity, "id", "splash_container");
        // The ad is shown in the child with resource name splash_container inside the container
        // passed in; adReady is not set here, so the timeout can still fire before rendering
        // finishes.
        ViewGroup container = this.container.findViewById(splashId);
        ad.showSplashView(container);
    }

    @Override
    @MainThread
    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
        adReady = true;
        jumpToMain();
    }

    @Override
    @MainThread
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        adReady = true;
        // Passing null clears every pending message on this handler, which cancels the timeout.
        handler.removeCallbacksAndMessages(null);

        if (ad == null) {
            return;
        }

        // 设置广告生命周期监听
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd splashAd) {
            }

            @Override
            public void onSplashAdClick(CSJSplashAd splashAd) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd splashAd, int type) {
                // Closing the ad, whatever the close type, leaves through jumpToMain.
                closeSplash(SplashAdController.this);
            }
        });

        // 下载监听
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                public boolean active = false;

                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long total,
                                              long current, String fileName, String appName) {
                    if (!active) {
                        active = true;
                    }
                }

                @Override
                public void onDownloadPaused(long total,
                                              long current, String fileName, String appName) {
                }

                @Override
                public void onDownloadFailed(long total,
                                              long current, String fileName, String appName) {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long total, String fileName, String appName) {
                }
            });
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg.what == WHAT_TIMEOUT && !adReady) {
            jumpToMain();
        }
    }

    private void jumpToMain() {
        // The container is hidden even when nextActivity is null; in that case the current
        // activity stays open.
        container.setVisibility(View.GONE);
        if (nextActivity != null) {
            activity.startActivity(new Intent(activity, nextActivity));
            activity.finish();
        }
    }

    /**
     * Static entry point the close listener uses to run jumpToMain on the given controller.
     */
    public static void closeSplash(SplashAdController controller) {
        controller.jumpToMain();
    }
}
