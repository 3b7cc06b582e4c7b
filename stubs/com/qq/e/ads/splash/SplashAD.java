// Stand-in for the GDT (Tencent) ad SDK (not served): a splash ad that shows a blank ad view with a
// skip button, counts down and dismisses itself; it fires the SDK's callbacks in order.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAD {

    /** 广告展示时长 */
    public static final long SHOW_MILLIS = 5000;

    private final Context context;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining = SHOW_MILLIS;
    private boolean dismissed;

    /**
     * This stub ignores posId and fetchDelay, so every fetch succeeds, whereas GDT requests by
     * position id and calls onNoAD when fetchDelay runs out.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> {
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000);
            FrameLayout adView = new FrameLayout(context);
            adView.setBackgroundColor(Color.rgb(0x1e, 0x88, 0xe5));
            adView.setOnClickListener(v -> listener.onADClicked());
            TextView label = new TextView(context);
            label.setText("广告");
            label.setTextColor(Color.WHITE);
            label.setTextSize(28);
            adView.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView skip = new TextView(context);
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
            skip.setPadding(24, 12, 24, 12);
            skip.setOnClickListener(v -> dismiss());
            adView.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            tick();
        });
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (remaining <= 0) {
            dismiss();
            return;
        }
        listener.onADTick(remaining);
        remaining -= 1000;
        handler.postDelayed(this::tick, 1000);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onADDismissed();
        }
    }
}
