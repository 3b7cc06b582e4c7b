// Stand-in for the Pangle/CSJ + GroMore SDK entry point (TTAdSdk): keeps the config, start() reports success on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    static Context context;
    static TTAdConfig config;
    static boolean ready;
    static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context ctx, TTAdConfig cfg) {
        context = ctx.getApplicationContext();
        config = cfg;
    }

    /** 未 init 时报失败，否则在主线程回调成功 */
    public static void start(final Callback callback) {
        TTAdNative.MAIN.post(() -> {
            if (config == null) {
                callback.fail(4000, "TTAdSdk.init not called");
                return;
            }
            ready = true;
            callback.success();
        });
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void updateAdConfig(TTAdConfig cfg) {
        config = cfg;
    }
}
