/*
 * Requests a vertical full-screen video ad through the ad SDK and hands the result to the listener
 * given at construction. loadAd records the code id and only sends the request when TTAdSdk
 * reports it is ready; otherwise it logs and does nothing more, so the caller has to call loadAd
 * again later. Each request creates a fresh TTAdNative, which getAdNative exposes, and release
 * drops the activity and listener, so it belongs after the last load.
 */
package ad.loader;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/**
 * demo 标准类里怎么使用广告
 */

public class FullScreenVideoLoader {

    public Activity activity;
    public TTAdNative.FullScreenVideoAdListener adListener;
    /**
     * Null until the first request runs, and replaced by a new object on every request.
     */
    public TTAdNative adNative;
    public String codeId;
    public static final String TAG = "TMediationSDK_DEMO_" + FullScreenVideoLoader.class.getSimpleName();


    public FullScreenVideoLoader(Activity activity, TTAdNative.FullScreenVideoAdListener adListener) {
        this.activity = activity;
        this.adListener = adListener;

    }


    public void loadAd(String codeId) {
        this.codeId = codeId;
        //当config配置存在的时候请求广告，不存在时只打印日志
        if (TTAdSdk.isSdkReady()) {
            Log.e(TAG, "load ad 当前config配置存在，直接加载广告");
            // requestAd builds the slot from this.codeId rather than from its argument, so the
            // field assignment above has to come first.
            requestAd(codeId);
        } else {
            Log.e(TAG, "load ad 当前config配置不存在，正在请求config配置....");
        }
    }


    public TTAdNative getAdNative() {
        return adNative;
    }

    private void requestAd(String codeId) {

        //创建TTAdNative对象，用于调用广告请求接口
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        //（可选）设置请求广告的参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(this.codeId)
                .setOrientation(TTAdConstant.VERTICAL) //竖屏
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setBidNotify(true) //开启返回广告是否竞胜的相关意义
                        .setUseSurfaceView(true) //开启SurfaceView渲染
                        .setMuted(true) //静音
                        .setVolume(0.3f) //音量
                        .build())
                .build();

        //请求广告，对请求回来的广告作出处理
        adNative.loadFullScreenVideoAd(adSlot, adListener);
    }


    public void release() {
        activity = null;
        adListener = null;
    }

}
