// Stand-in for the GDT (Tencent) ad SDK (not served): a banner ad view. A load fills it with a blank
// ad and fires received and exposure; its close button removes the ad and fires closed.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            removeAllViews();
            setBackgroundColor(Color.rgb(0x43, 0xa0, 0x47));
            setOnClickListener(v -> listener.onADClicked());
            TextView label = new TextView(getContext());
            label.setText("横幅广告");
            label.setTextColor(Color.WHITE);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            TextView close = new TextView(getContext());
            close.setText("关闭");
            close.setTextColor(Color.WHITE);
            close.setPadding(16, 8, 16, 8);
            close.setOnClickListener(v -> {
                removeAllViews();
                listener.onADClosed();
            });
            addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
