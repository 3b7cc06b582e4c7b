/*
 * Holds the ad placement IDs and tuning switches as mutable statics, along with a lazily created
 * singleton that loads splash, interstitial, banner and native ads into the caller's activity and
 * containers. Interstitial and banner exposures and clicks go to EventTracker with the matching
 * placement ID, and interstitial outcomes go to the optional BannerListener. Static helpers open
 * the rule and policy pages and hide the soft keyboard. init records the page to open after the
 * splash and creates the singleton.
 */
package com.qq.e.adsa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.locker.activity.RuleActivity;
import com.obteza.applocker.http.ServerConfig;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;

import java.util.Random;

import ads.util.AdManagerHolder;
import ads.util.BannerListener;
import ads.util.EventTracker;
import ads.util.ScreenUtils;
import app.ads.api.MarketUtils;

/**
 * 优量汇（GDT）广告的入口：广告位配置、开屏、插屏、横幅、信息流与协议页面
 */
public class GDTUtils {

    /**
     * The placement IDs are public and non-final, so they can be replaced at run time; each load
     * reads the current value.
     */
    public static String APPID = "1200000000";
    public static String SplashPosID = "8000000000000001";
    public static String NativeExpressPosID = "8000000000000002";
    public static String RewardVideoADPosIDSupportH = "8000000000000003";
    public static String BannerPosID = "8000000000000004";
    public static String InterstitialPosID = "8000000000000005";
    /** 激励视频是否有声 */
    public static boolean RewardVolumeOn = true;
    /** 回到前台的广告方式：>=1 插屏，否则开屏 */
    public static int adMode = 0;
    /** 插屏广告的展示概率（百分比） */
    public static int interPopPercent = 30;
    /** 一次激励视频奖励的次数 */
    public static int rewardTimes = 1;
    /** VIP 服务说明、自动续费协议的页面地址 */
    public static String VIPRuleURL = ServerConfig.updatesUrl + "/rule/vip.html";
    /**
     * Both URLs are built once, when this class initialises, from ServerConfig.updatesUrl.
     */
    public static String VIPContinueURL = ServerConfig.updatesUrl + "/rule/renewal.html";
    /** 开屏广告结束后进入的页面 */
    public static Class targetClass;

    private static GDTUtils instance;
    private final Random random = new Random();
    private final Context context;

    private GDTUtils(Context context) {
        // Keeping only the application context lets the singleton outlive any activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static GDTUtils getInstance(Context context) {
        // Created on the first call; later calls return that same instance and ignore their
        // context argument.
        if (instance == null) {
            instance = new GDTUtils(context);
        }
        return instance;
    }

    /** 在 Application 中设置开屏后进入的页面 */
    public static void init(Context context, Class target) {
        targetClass = target;
        getInstance(context);
    }

    /** 在 container 中拉取并展示开屏广告 */
    public void loadSplash(Activity activity, ViewGroup container, SplashADListener listener) {
        new SplashAD(activity, SplashPosID, listener, 0).fetchAndShowIn(container);
    }

    /** 拉取插屏广告，收到后弹出；callback 可为 null */
    public void loadInterPop(Activity activity, BannerListener callback) {
        // The one-element array lets the anonymous listener refer to the ad object being
        // constructed. A plain local variable would not yet be definitely assigned inside its own
        // initializer.
        final UnifiedInterstitialAD[] holder = new UnifiedInterstitialAD[1];
        holder[0] = new UnifiedInterstitialAD(activity, InterstitialPosID, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Shows the ad as soon as it arrives, over whichever activity was passed in.
                holder[0].show();
            }

            @Override
            public void onNoAD(AdError error) {
                MarketUtils.logTagged("GDT interstitial onNoAD", error.getErrorMsg());
                if (callback != null) {
                    callback.onError(error.getErrorCode());
                }
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
                EventTracker.logExpEvent(activity, InterstitialPosID);
                if (callback != null) {
                    callback.onShow();
                }
            }

            @Override
            public void onADClicked() {
                EventTracker.logClickEvent(activity, InterstitialPosID);
            }

            @Override
            public void onADClosed() {
                if (callback != null) {
                    // goNext runs only after a shown ad is closed. When no ad is available, only
                    // onError is called.
                    callback.goNext();
                }
            }
        });
        holder[0].loadAD();
    }

    /** 按 percent（百分比）的概率弹出插屏，不弹时直接 goNext */
    public void loadInterPopRandom(Activity activity, int percent, BannerListener callback) {
        // nextInt(100) yields 0 to 99, so a percent of 30 shows an ad for 30 of the 100 values. A
        // percent of 0 never loads one, and 100 or more always loads one.
        if (random.nextInt(100) < percent) {
            loadInterPop(activity, callback);
        } else if (callback != null) {
            callback.goNext();
        }
    }

    /** 在 container 中展示横幅广告，宽高单位 dp */
    public void loadBanner(Activity activity, ViewGroup container, int width, int height) {
        if (container == null) {
            return;
        }
        // Clearing first drops any earlier banner, so repeated calls leave a single banner in the
        // container.
        container.removeAllViews();
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, BannerPosID, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                MarketUtils.logTagged("GDT banner onNoAD", error.getErrorMsg());
                container.removeAllViews();
            }

            @Override
            public void onADReceive() {
                // The container is made visible only when an ad arrives. A failed load or a close
                // empties it but leaves its visibility unchanged.
                container.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADExposure() {
                EventTracker.logExpEvent(activity, BannerPosID);
            }

            @Override
            public void onADClosed() {
                container.removeAllViews();
            }

            @Override
            public void onADClicked() {
                EventTracker.logClickEvent(activity, BannerPosID);
            }
        });
        // The dp sizes are converted to pixels with ScreenUtils.dpToPx before layout.
        container.addView(bannerView, new ViewGroup.LayoutParams(ScreenUtils.dpToPx(activity, width),
                ScreenUtils.dpToPx(activity, height)));
        bannerView.loadAD();
    }

    /** 在 container 中展示信息流（模板）广告，宽高单位 dp */
    public void loadNativeExpress(Activity activity, ViewGroup container, int width, int height) {
        if (container != null) {
            new NativeExpressDemoActivity().loadExpress(activity, container, null);
        }
    }

    /** 打开 VIP 服务说明 */
    public static void openVIPRuleURL(Context context) {
        openRule(context, VIPRuleURL);
    }

    /** 打开自动续费协议 */
    public static void openVIPContinueURL(Context context) {
        openRule(context, VIPContinueURL);
    }

    private static void openRule(Context context, String url) {
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("privateRule", false);
        // The app name and package name are appended as query parameters, giving a URL of the form
        // url?name=<app name>&pkg=<package name>.
        intent.putExtra("url", url + "?name=" + MarketUtils.getAppName(context) + "&pkg=" + context.getPackageName());
        context.startActivity(intent);
    }

    /** 打开隐私政策 */
    public static void openPolicyURL(Context context) {
        AdManagerHolder.openPrivacyPolicy(context);
    }

    /** 打开用户协议 */
    public static void openServiceURL(Context context) {
        AdManagerHolder.openUserAgreement(context);
    }

    /** 隐藏软键盘 */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
