// Stand-in for the GDT (Tencent) ad SDK (not served): a blank image ad with a close button; render() reports rendered then exposed.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    final NativeExpressAD.NativeExpressADListener listener;
    public ADSize adSize;
    public NativeExpressMediaListener mediaListener;
    public boolean destroyed;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
        setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        setMinimumHeight((int) (100 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> listener.onADClicked(this));
        TextView close = new TextView(context);
        close.setText("关闭");
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(v -> listener.onADClosed(this));
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public AdData getBoundData() {
        return new AdData() {
            public String getTitle() { return "广告"; }

            public String getDesc() { return ""; }

            public int getAdPatternType() { return 1; }

            public int getECPM() { return -1; }

            public String getECPMLevel() { return ""; }

            public int getVideoDuration() { return 0; }

            public <T> T getProperty(Class<T> clazz) { return null; }
        };
    }

    public void render() {
        NativeExpressAD.MAIN.post(() -> {
            if (destroyed) {
                return;
            }
            listener.onRenderSuccess(this);
            // Exposure is posted straight after render success, even if the view is never
            // attached, whereas GDT reports exposure only once the ad is on screen.
            NativeExpressAD.MAIN.post(() -> listener.onADExposure(this));
        });
    }

    public void setAdSize(ADSize size) {
        adSize = size;
    }

    public void setMediaListener(NativeExpressMediaListener l) {
        mediaListener = l;
    }

    /** 图片广告没有视频可缓存，不回调 */
    public void preloadVideo() {
    }

    /**
     * The listener is dropped here, whereas GDT calls it to confirm an app download.
     */
    public void setDownloadConfirmListener(DownloadConfirmListener l) {
    }

    public void destroy() {
        destroyed = true;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
