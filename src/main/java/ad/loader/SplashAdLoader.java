/*
 * Starts one splash ad load through the ad SDK and reports the outcome to the listener given at
 * construction. Each loadSplash call creates its own TTAdNative, sizes the ad to the activity's
 * screen and attaches a mediation splash request built from MediationConfig's app id and splash
 * code id. release clears the activity and listener, so it belongs after the last load.
 */
package ad.loader;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;

import ads.mediation.MediationConfig;
import ads.util.ScreenUtils;

public class SplashAdLoader {
    public Activity activity;
    public TTAdNative.CSJSplashAdListener splashListener;
    /**
     * Passed to loadSplashAd as the load timeout, in milliseconds.
     */
    public static final int TIMEOUT_MS = 4000;
    public static final String TAG = "TMediationSDK_DEMO_" + SplashAdLoader.class.getSimpleName();

    public SplashAdLoader(Activity activity, TTAdNative.CSJSplashAdListener splashListener) {
        this.activity = activity;
        this.splashListener = splashListener;
    }

    public void loadSplash(String codeId) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        MediationSplashRequestInfo request = new MediationSplashRequestInfo("pangle", MediationConfig.APP_ID, MediationConfig.SPLASH_CODE_ID, "") {
        };

        // Width and height from ScreenUtils are used for both the express and the image size, so
        // the slot asks for an ad the size of the whole screen.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setExpressViewAcceptedSize(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity))
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity))
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(request)
                        .setBidNotify(true)
                        .build())
                .build();

        mTTAdNative.loadSplashAd(adSlot, splashListener, TIMEOUT_MS);
    }

    public void release() {
        activity = null;
        splashListener = null;

    }

}
