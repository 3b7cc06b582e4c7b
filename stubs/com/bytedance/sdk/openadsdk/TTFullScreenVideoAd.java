// Stand-in for the Pangle/CSJ full-screen video: showing it reports shown, then plays through: complete, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    FullScreenVideoAdInteractionListener listener;
    public boolean shown;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
        listener = l;
    }

    /**
     * Activity, scene and scene name are ignored here, while the real SDK opens its own
     * full-screen player from the activity.
     */
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        listener.onAdShow();
        TTAdNative.MAIN.post(() -> {
            listener.onVideoComplete();
            listener.onAdClose();
        });
    }
}
