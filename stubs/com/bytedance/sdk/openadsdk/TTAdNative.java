// Stand-in for the Pangle/CSJ + GroMore ad loader (TTAdNative): each load fills on the main thread with a blank ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    public static final int ERROR_CODE_ID = 40006;

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    static boolean noCodeId(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.getCodeId());
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        // Unlike the Pangle SDK, nothing is fetched over the network: any slot with a code ID
        // fills on the next main looper turn.
        MAIN.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(ERROR_CODE_ID, "代码位为空");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(new TTNativeExpressAd(context, slot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        MAIN.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(ERROR_CODE_ID, "代码位为空");
                return;
            }
            // The ad here has no video, so the load and both cached callbacks fire together; the
            // SDK reports cached only after the video has downloaded.
            TTRewardVideoAd ad = new TTRewardVideoAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        MAIN.post(() -> {
            if (noCodeId(slot)) {
                listener.onError(ERROR_CODE_ID, "代码位为空");
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** 超时参数不起作用：替身总在下一次主线程循环里填充 */
    public void loadSplashAd(final AdSlot slot, final CSJSplashAdListener listener, int timeout) {
        MAIN.post(() -> {
            if (noCodeId(slot)) {
                listener.onSplashLoadFail(new CSJAdError(ERROR_CODE_ID, "代码位为空"));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
