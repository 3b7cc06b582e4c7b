/*
 * Keeps the ad SDK setup and the ad requests in one static holder. configureAdsFull and
 * setPersonalizedAds store ids and flags in static fields, and update then builds a TTAdConfig
 * from them through buildConfig. That config is either pushed to a ready SDK or used to start the
 * SDK through initSdk. The reward, banner, splash, full-screen and native express loaders create
 * TTAdNative instances lazily from getAdManager, which throws until the SDK start callback has set
 * sdkInitialized. Loaded reward and full-screen ads wait in static cache fields, are shown once
 * and are then cleared, while adsEnabled and the one-day window in canShowAd gate most show paths.
 */
package ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.locker.activity.RuleActivity;

import ads.ui.common.DislikeDialog;
import app.ads.api.MarketUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * All state is static, so every caller in the process shares the same ids, caches, flags and
 * TTAdNative instances.
 */
public class AdManagerHolder {

    public static final String TAG = "TTAdManagerHolder";
    public static Context appContext;
    /**
     * configureAdsFull keeps these values in place of any id argument passed as an empty string.
     * After a configure call they hold the ids that the loaders below read.
     */
    public static String appId = "YOUR_APP_ID";
    public static String feedCodeId = "YOUR_FEED_CODE_ID";
    public static String popupCodeId = "YOUR_POPUP_CODE_ID";
    public static String bannerCodeId = "YOUR_BANNER_CODE_ID";
    public static String splashBannerCodeId = "YOUR_SPLASH_BANNER_CODE_ID";
    public static String splashCodeId = "YOUR_SPLASH_CODE_ID";
    public static String fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";
    public static String rewardCodeId = "YOUR_REWARD_CODE_ID";
    public static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
    public static String keyId = "YOUR_KEY_ID";
    public static String nativeCodeId = "YOUR_NATIVE_CODE_ID";
    public static int defaultOrientation = TTAdConstant.VERTICAL;

    public static int retryCount = 2;
    public static int timeoutSeconds = 20;
    /**
     * Read into the TTAdConfig each time buildConfig runs, so a new value takes effect only on the
     * next update or init.
     */
    public static String keywords = "";
    /**
     * buildConfig hands this map to PersonalController when personalized ads are on, and
     * addExtraData merges new entries into it.
     */
    public static Map<String, String> extraData = new HashMap<>();
    public static int pendingCount = 0;
    public static float[] bannerSizes = new float[]{50f, 55f, 60f, 65f, 70f, 75f, 80f, 100f, 150f, 200f, 250f, 300f, 320f, 330f, 350f, 400f, 450f, 500f, 600f};

    /**
     * When false, buildConfig limits direct app downloads to the wifi and 4G network states.
     */
    public static boolean allowAllNetworkDownload = true;
    /**
     * Picks the custom controller in buildConfig: NoPersonalController when false, and
     * PersonalController with extraData when true.
     */
    public static boolean personalizedAds = true;

    /**
     * Builds a fresh config from the current static fields on each call, so changes to appId,
     * keywords, the download flag or personalizedAds apply only when update or initSdk calls this
     * again. For a null context the app name passed to the builder is null, as returned by
     * getAppName.
     */
    public static TTAdConfig buildConfig(Context context) {
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appId)
                .appName(getAppName(context))
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType()
                .useMediation(true)
                .supportMultiProcess(false)
                .keywords(keywords);
        if (!allowAllNetworkDownload) {
            // restrict direct downloads to wifi and 4G
            builder = builder.directDownloadNetworkType(TTAdConstant.NETWORK_STATE_WIFI, TTAdConstant.NETWORK_STATE_4G);
        }

        // The controller is set on the built config and not on the builder, which lets update
        // replace it afterwards with a controller supplied by the caller.
        TTAdConfig cfg = builder.build();
        if (!personalizedAds) {
            cfg.setCustomController(new NoPersonalController());
        } else {
            cfg.setCustomController(new PersonalController(extraData));
        }

        return cfg;
    }

    /**
     * Shortcut that passes empty native and full-screen ids, so those keep their stored values. It
     * also allows downloads on any network and sets retryCount to 2.
     */
    public static void configureAds(Context context, String appId, String splashCodeId, String bannerCodeId, String splashBannerCodeId, String rewardCodeId, String popupCodeId) {

        configureAdsFull(context, appId, splashCodeId, bannerCodeId, splashBannerCodeId, rewardCodeId, popupCodeId, "", "", true, 2);

    }

    public static void configureAdsFull(Context context, String appId, String splashCodeId, String bannerCodeId, String splashBannerCodeId, String rewardCodeId, String popupCodeId, String nativeCodeId, String fullScreenCodeId, boolean allowAllNetworkDownload, int retryCount) {

        // Each empty argument is replaced by the field's current value, so a repeat call with
        // blanks keeps the earlier ids instead of clearing them. A null argument throws
        // NullPointerException on equals.
        if (appId.equals("")) {
            appId = AdManagerHolder.appId;
        }
        if (splashCodeId.equals("")) {
            splashCodeId = AdManagerHolder.splashCodeId;
        }
        if (bannerCodeId.equals("")) {
            bannerCodeId = AdManagerHolder.bannerCodeId;
        }
        if (splashBannerCodeId.equals("")) {
            splashBannerCodeId = AdManagerHolder.splashBannerCodeId;
        }
        if (rewardCodeId.equals("")) {
            rewardCodeId = AdManagerHolder.rewardCodeId;
        }
        // The feed id is read from popupCodeId before that argument gets its own fallback. With
        // popupCodeId "" the feed id falls back to the stored feedCodeId, while a non-empty
        // popupCodeId becomes both the popup id and the feed id.
        String feedCodeId = popupCodeId;
        if (feedCodeId.equals("")) {
            feedCodeId = AdManagerHolder.feedCodeId;
        }
        if (popupCodeId.equals("")) {
            popupCodeId = AdManagerHolder.popupCodeId;
        }
        if (nativeCodeId.equals("")) {
            nativeCodeId = AdManagerHolder.nativeCodeId;
        }
        if (fullScreenCodeId.equals("")) {
            fullScreenCodeId = AdManagerHolder.fullScreenCodeId;
        }

        // The fields are written only after every fallback is resolved, so the update below builds
        // its config from the new appId and download flag.
        AdManagerHolder.appId = appId;
        AdManagerHolder.splashCodeId = splashCodeId;
        AdManagerHolder.bannerCodeId = bannerCodeId;
        AdManagerHolder.splashBannerCodeId = splashBannerCodeId;
        AdManagerHolder.rewardCodeId = rewardCodeId;
        AdManagerHolder.popupCodeId = popupCodeId;
        AdManagerHolder.feedCodeId = feedCodeId;
        AdManagerHolder.nativeCodeId = nativeCodeId;
        AdManagerHolder.fullScreenCodeId = fullScreenCodeId;
        AdManagerHolder.allowAllNetworkDownload = allowAllNetworkDownload;
        AdManagerHolder.retryCount = retryCount;

        // Passing null keeps the controller that buildConfig chose; if the SDK is not ready yet,
        // this starts it instead.
        update(context, null);

    }

    /**
     * The only guard is sdkInitialized, which turns true later inside the start callback. A second
     * call made before success, or after a failure, runs init and start again. appContext holds
     * the context from the latest call that got past the guard.
     */
    public static void initSdk(Context context) {
        if (!sdkInitialized) {
            appContext = context;
            TTAdSdk.init(context, buildConfig(context));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Log.i(TAG, "success: ");
                    // The flag is set here, not right after start, so getAdManager keeps throwing
                    // until the SDK reports success.
                    setSdkInitialized(true);
                }

                @Override
                public void fail(int code, String msg) {
                    Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
                    // After a failure the flag stays false, so a later initSdk or update tries to
                    // start the SDK again.
                    setSdkInitialized(false);
                }
            });
        }
    }

    /**
     * Same as initSdk.
     */
    public static void initAds(Context context) {
        initSdk(context);
    }

    /**
     * Shared TTAdNative for banner, splash and native express loads, created on first use from the
     * ad manager.
     */
    public static TTAdNative adNative;
    /**
     * Starts true and is checked by most show and load methods. It is changed by refreshAdsEnabled
     * and updateAdsEnabledByDate.
     */
    public static boolean adsEnabled = true;

    public static void refreshAdState(Context context) {
        if (!adsEnabled) {
            return;
        }
    }

    /**
     * When true, each getAdManager call first re-evaluates adsEnabled through canShowAd.
     */
    public static boolean checkRuleOnUpdate = false;

    /**
     * Reads RuleConfig.context rather than taking a context argument, so that static field has to
     * be usable before this runs.
     */
    public static void refreshAdsEnabled() {
        if (canShowAd(RuleConfig.context)) {
            adsEnabled = true;
        } else {
            adsEnabled = false;
        }
    }

    /**
     * Throws RuntimeException until the start callback has set sdkInitialized. Because of that,
     * any loader that creates a TTAdNative needs a successful initSdk first.
     */
    public static TTAdManager getAdManager() {
        if (!sdkInitialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        if (checkRuleOnUpdate) {
            refreshAdsEnabled();
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Written through setSdkInitialized from the SDK start callbacks. update reads it together
     * with TTAdSdk.isSdkReady.
     */
    public static boolean sdkInitialized;
    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }
    public static boolean setSdkInitialized(boolean sdkInitialized) {
        AdManagerHolder.sdkInitialized = sdkInitialized;
        return sdkInitialized;
    }

    /**
     * Returns null for a null context and the package manager label otherwise. If the lookup
     * throws, it returns an empty string.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
        } catch (Throwable e) {
            Log.i("tt", "getAppName >> e:" + e.toString());
        }
        return "";
    }

    /**
     * Turns today's date into a yyyyMMdd integer in the default locale and compares it with stamp.
     * Ads are enabled only when today's value is strictly greater, so on the stamp day itself and
     * before it adsEnabled becomes false.
     */
    public static void updateAdsEnabledByDate(int stamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String dateTimeStr = simpleDateFormat.format(new Date());
        adsEnabled = Integer.parseInt(dateTimeStr) > stamp;
    }

    /**
     * Prints adsEnabled after checks against three consecutive stamps, which shows where the
     * strict comparison flips. adsEnabled stays as the last check set it.
     */
    public static void runDateCheckDemo(String[] args) {
        updateAdsEnabledByDate(20191211);

        System.out.println(adsEnabled);

        updateAdsEnabledByDate(20191212);
        System.out.println(adsEnabled);

        updateAdsEnabledByDate(20191213);
        System.out.println(adsEnabled);
    }


    /**
     * Returns true when no last reward time is stored, and false while less than one day has
     * passed since the stored time. The value is epoch milliseconds kept as a string: a time saved
     * 23 hours ago gives a diff of 82,800,000 ms, below DAY_IN_MILLIS of 86,400,000, so the result
     * is false. A non-numeric value makes parseLong throw.
     */
    public static boolean canShowAd(Context context) {
        Settings2.getInt(context, "MD_GDT_REWARD_TIMES", 0);
        String lastTime = Settings2.getLastRewardTime(context, "");

        if (lastTime != null && !lastTime.equals("")) {
            Long lastMillis = Long.parseLong(lastTime);
            Long now = System.currentTimeMillis();
            Long diff = now - lastMillis;
            MarketUtils.logValue(diff);
            // ads stay off for one day after the last recorded time
            if (diff < DateUtils.DAY_IN_MILLIS) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gated by the one-day window from canShowAd rather than by adsEnabled. When blocked, it only
     * shows a toast and never calls the callback, so callers get no goNext in that case.
     */
    public static void showRewardAd(Activity context, final AdCallback adCallback) {

        if (!canShowAd(context)) {
            ToastUtil.showMessage(context, "广告已关闭,祝生活愉快!");
            return;
        }

        loadRewardVideo(context, rewardCodeId, TTAdConstant.VERTICAL, adCallback);

    }

    /**
     * When the game id is already unlocked, this reports goNext(true) at once as if a reward had
     * been earned. Otherwise it loads and shows a reward video without checking canShowAd or
     * adsEnabled.
     */
    public static void showRewardAdWithCheck(Activity context, final AdCallback adCallback, int gameId) {

        if(isRewardUnlocked(context, gameId)) {
            adCallback.goNext(true);
            ToastUtil.showMessage(context, "广告已关闭,祝生活愉快!");
            return;
        }

        loadRewardVideo(context, rewardCodeId, TTAdConstant.VERTICAL, adCallback);

    }


    // unlocked ids are stored as ",id," entries; a very long list counts as unlocked for good
    public static boolean isRewardUnlocked(Context context, int gameId){
        String unlockedGameId = Settings2.getUnlockedIds(context, "");

        if (unlockedGameId.length() > 2000){
            ToastUtil.show(context, "已经永久解锁,祝游戏愉快!");
            return true;
        }

        // The surrounding commas keep id 1 from matching inside ",12,". The stored string
        // therefore needs a comma before its first id and after its last.
        return unlockedGameId.contains("," + gameId + ",");
    }

    /**
     * Separate TTAdNative for reward video loads, created on first use by loadRewardVideo.
     */
    public static TTAdNative rewardAdNative;

    /**
     * Shows the cached reward ad once and then clears the cache. A second call with no new load
     * only shows a toast asking for an ad to be loaded first.
     */
    public static void showRewardVideo(Activity context) {
        if (cachedRewardAd != null) {
            cachedRewardAd.showRewardVideoAd(context, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "money");
            cachedRewardAd = null;
        } else {
            ToastUtil.show(context, "请先加载广告");
        }
    }


    /**
     * Load and show are chained: onRewardVideoAdLoad caches the ad, attaches listeners and calls
     * showRewardVideo at once, so the video plays as soon as it has loaded. getAdManager throws
     * here if the SDK has not started.
     */
    public static void loadRewardVideo(final Activity context, String codeId, int orientation, AdCallback cb) {
        if (rewardAdNative == null) {
            rewardAdNative = getAdManager().createAdNative(context);
        }

        // The user id and media extra are fixed strings sent with every reward request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setExpressViewAcceptedSize(500, 500)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();
        rewardAdNative.loadRewardVideoAd(adSlot, new RewardVideoListener(cb, context));
    }

    /**
     * Carries the callback and activity from one loadRewardVideo call to the SDK load events; the
     * loaded video is shown in that activity.
     */
    public static final class RewardVideoListener implements TTAdNative.RewardVideoAdListener {
        public final AdCallback callback;
        public final Activity activity;

        public RewardVideoListener(AdCallback cb, Activity activity){
            callback = cb;
            this.activity = activity;
        }

        /**
         * One instance per loaded ad tracks whether a reward was granted. rewarded starts false
         * and is set by onRewardVerify and onRewardArrived, and whichever of them runs last before
         * close decides what goNext receives.
         */
        public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {
            public final RewardVideoListener outer;
            public boolean rewarded;
            public RewardInteractionListener(RewardVideoListener outer){
                this.outer  = outer;
                this.rewarded = false;
            }

            @Override
            public void onAdShow() {

                if (outer.callback!=null){
                    outer.callback.onShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {

                // Passes the reward outcome on to the caller. After onRewardArrived(true) a close
                // gives goNext(true); with no reward event at all it gives goNext(false).
                outer.callback.goNext(rewarded);
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                // Recorded before the callback runs, so the later onAdClose passes the same result
                // to goNext.
                rewarded = rewardVerify;

                outer.callback.reward(rewardVerify, rewardAmount, rewardName);


            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                rewarded = isRewardValid;
            }
        }

        /**
         * Load failures reach the callback as onError(2). Only the SDK's message is logged, not
         * its code.
         */
        @Override
        public void onError(int code, String message) {

            Log.i("reward:", message);

            if (callback!=null) {
                callback.onError(2);
            }

        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {


            // The ad is cached before its listeners are set, because showRewardVideo reads it from
            // the static field and clears it after showing.
            setCachedRewardAd(ad);
            getCachedRewardAd().setRewardAdInteractionListener(new RewardInteractionListener(this));

            getCachedRewardAd().setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    // rewardDownloading is a single static flag that the banner download listener
                    // also sets, so it reflects downloads started from either kind of ad.
                    setRewardDownloading(false);
                }

                @Override
                public void onDownloadActive(long total, long current, String fileName, String appName) {
                    if (!isRewardDownloading()) {
                        setRewardDownloading(true);
                    }
                }

                @Override
                public void onDownloadPaused(long total, long current, String fileName, String appName) {
                }


                @Override
                public void onDownloadFinished(long total, String fileName, String appName) {
                }


                @Override
                public void onDownloadFailed(long total, long current, String fileName, String appName) {
                }


                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });

            // Showing right after load means the cached reward ad never outlives a single load.
            showRewardVideo(activity);
        }

        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {

        }

    }

    /**
     * Set true while an app download from an ad is active. Only the reward listener's onIdle sets
     * it back to false.
     */
    public static boolean rewardDownloading = false;

    public static boolean isRewardDownloading() {
        return rewardDownloading;
    }

    public static boolean setRewardDownloading(boolean downloading) {
        rewardDownloading = downloading;
        return rewardDownloading;
    }

    /**
     * Entries merge into extraData and overwrite existing keys. They are used by the next
     * buildConfig call made with personalized ads on.
     */
    public static void addExtraData(Map<String, String> e) {
        extraData.putAll(e);
    }

    /**
     * Goes through getAdManager, so it throws before the SDK has started. The context argument is
     * not used.
     */
    public static String getSdkVersion(Context context) {
        return getAdManager().getSDKVersion();
    }


    /**
     * Rebuilds the config from the current fields, and a non-null customController replaces the
     * one that buildConfig picked. If the SDK is started and ready, the config is pushed with
     * updateAdConfig. Otherwise initSdk runs and builds its own config, so customController is not
     * applied on that path.
     */
    public static void update(Context context, CustomController customController) {
        TTAdConfig config = buildConfig(context);
        if (customController != null) {
            config.setCustomController(customController);
        }
        if (sdkInitialized && TTAdSdk.isSdkReady()) {
            TTAdSdk.updateAdConfig(config);
        } else {
            initSdk(context);
        }
    }

    /**
     * Time of the last banner load; the express render callbacks log the time elapsed since this
     * moment.
     */
    public static long lastLoadTime = 0;

    public static long getLastLoadTime() {
        return lastLoadTime;
    }

    public static long setLastLoadTime(long t) {
        lastLoadTime = t;
        return lastLoadTime;
    }

    /**
     * Unboxing personalized means a null Boolean throws. The new controller is applied at once
     * through update.
     */
    public static void setPersonalizedAds(Context context, Boolean personalized) {
        personalizedAds = personalized;
        update(context, null);
    }

    public static TTNativeExpressAd getCachedExpressAd() {
        return cachedExpressAd;
    }

    /**
     * Holds only the most recent banner ad, since each successful banner load overwrites it.
     */
    public static TTNativeExpressAd cachedExpressAd;

    public static TTNativeExpressAd setCachedExpressAd(TTNativeExpressAd cachedExpressAd) {
        AdManagerHolder.cachedExpressAd = cachedExpressAd;
        return AdManagerHolder.cachedExpressAd;
    }

    public static TTRewardVideoAd getCachedRewardAd() {
        return cachedRewardAd;
    }

    /**
     * Set by each reward load and cleared by showRewardVideo after showing.
     */
    public static TTRewardVideoAd cachedRewardAd;

    public static TTRewardVideoAd setCachedRewardAd(TTRewardVideoAd cachedRewardAd) {
        AdManagerHolder.cachedRewardAd = cachedRewardAd;
        return AdManagerHolder.cachedRewardAd;
    }

    public static TTFullScreenVideoAd getCachedFullScreenAd() {
        return cachedFullScreenAd;
    }

    public static TTFullScreenVideoAd setCachedFullScreenAd(TTFullScreenVideoAd cachedFullScreenAd) {
        AdManagerHolder.cachedFullScreenAd = cachedFullScreenAd;
        return AdManagerHolder.cachedFullScreenAd;
    }

    /**
     * Set by full-screen loads and cleared by playCachedFullScreen after showing.
     */
    public static TTFullScreenVideoAd cachedFullScreenAd;

    /**
     * Opens RuleActivity on a URL built from a base address in Settings2, with the app name and
     * package name appended as query parameters.
     */
    public static void openUserAgreement(Context context) {
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", Settings2.userAgreementUrl + "?name=" + MarketUtils.getAppName(context) + "&pkg=" + context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Same URL pattern as openUserAgreement, using the app rules base address.
     */
    public static void openAppRules(Context context) {
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", Settings2.appRulesUrl + "?name=" + MarketUtils.getAppName(context) + "&pkg=" + context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Same URL pattern, using the disclaimer base address.
     */
    public static void openDisclaimer(Context context) {
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", Settings2.disclaimerUrl + "?name=" + MarketUtils.getAppName(context) + "&pkg=" + context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * The only rule page opened with privateRule set to true.
     */
    public static void openPrivacyPolicy(Context context) {
        Intent intent = new Intent(context, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", Settings2.privacyPolicyUrl + "?name=" + MarketUtils.getAppName(context) + "&pkg=" + context.getPackageName());
        context.startActivity(intent);
    }

    /**
     * Each call adds another LinearLayout to the activity's content and loads a 640 by 100 banner
     * into it. topMargin is the screen height minus 130 dp in pixels: with a height of 2000 and
     * 130 dp equal to 390 px, it is 1610.
     */
    public static void showTopBanner(Activity context) {

        if (!adsEnabled) {
            return;
        }

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        float dh = ScreenUtils.getScreenHeight(context);
        Log.i("dh", "device height: " + dh + " 130=" + ScreenUtils.dpToPx(context, 130));
        lp.topMargin = (int) dh - ScreenUtils.dpToPx(context, 130);
        lp.gravity = Gravity.BOTTOM;
        lp.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
        context.addContentView(layout, lp);

        loadBanner(layout, context, bannerCodeId, 640, 100);

    }

    /**
     * Returns silently when ads are off or the container is null, without calling the listener.
     */
    public static void showBannerWithListener(Activity context, ViewGroup container, float desiredWidth, float desiredHeight, BannerListener listener) {
        if (!adsEnabled) {
            return;
        }

        if (container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);

        loadBannerWithListener(container, context, bannerCodeId, desiredWidth, desiredHeight, listener);
    }

    /**
     * Loads at 600 by 260 with no listener, so a load error only empties and hides the container.
     */
    public static void showBanner(Context context, ViewGroup container) {
        if (!adsEnabled) {
            return;
        }

        if (container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);

        loadBanner(container, context, bannerCodeId, 600, 260);

    }

    /**
     * Requests with splashBannerCodeId at 600 by 65 instead of bannerCodeId.
     */
    public static void showSmallBanner(Context context, ViewGroup container, BannerListener listener) {
        if (!adsEnabled) {
            return;
        }

        if (container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);

        loadBannerWithListener(container, context, splashBannerCodeId, 600f, 65f, listener);
    }


    public static void loadBanner(ViewGroup container, Context context, final String codeId,
                                   float desiredWidth, float desiredHeight) {
        loadBannerWithListener(container, context, codeId, desiredWidth, desiredHeight, null);
    }

    /**
     * Clears the container before the request so an earlier banner is not left in place. On error
     * the container is emptied and set to GONE. On success the first ad is cached, bound and
     * rendered, and its view goes into the container only when onRenderSuccess fires in
     * bindExpressAd.
     */
    public static void loadBannerWithListener(ViewGroup container, Context context, final String codeId, float desiredWidth, float desiredHeight, BannerListener listener) {

        container.removeAllViews();

        if (adNative == null) {
            adNative = getAdManager().createAdNative(context);
        }

        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(desiredWidth, desiredHeight)
                .setImageAcceptedSize(640, 320)
                .build();
        // Request, no-ad and loaded events are logged per code id here, while show, click and
        // close are logged from bindExpressAd and setupDislike.
        EventTracker.logRequestEvent(context, codeId);
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(context, "load error : " + code + ", " + message);
                container.removeAllViews();
                container.setVisibility(View.GONE);
                EventTracker.logNoAdEvent(context, codeId);

                if (listener != null) {
                    listener.onError(2);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty list returns without hiding the container or calling the listener, so
                // the container stays visible and empty.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                setCachedExpressAd(ads.get(0));
                bindExpressAd(context, container, getCachedExpressAd(), codeId);
                // Stamped before render so the render callbacks can log the time elapsed since the
                // load.
                setLastLoadTime(System.currentTimeMillis());
                getCachedExpressAd().render();
                EventTracker.logLoadedEvent(context, codeId);

            }
        });
    }

    /**
     * Sets up the interaction listener, the dislike handling and, for download ads, a download
     * listener, all before the loader calls render. A view reaches the container only in
     * onRenderSuccess, which replaces whatever the container held; a render failure is only
     * logged.
     */
    public static void bindExpressAd(Context context, ViewGroup container, TTNativeExpressAd ad, final String codeId) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                EventTracker.logClickEvent(context, codeId);
            }

            @Override
            public void onAdShow(View view, int type) {
                EventTracker.logShowEvent(context, codeId);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - getLastLoadTime()));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis() - getLastLoadTime()));
                container.removeAllViews();
                container.addView(view);
            }

        });

        // Always takes the SDK dislike callback branch, which casts context to Activity, so
        // context must be an Activity here.
        setupDislike(ad, container, context, false, codeId);


        // download listener only for ads that download an app
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long total, long current, String fileName, String appName) {
                // Shares the reward download flag; nothing in this listener sets it back to false.
                if (!isRewardDownloading()) {
                    setRewardDownloading(true);
                }
            }

            @Override
            public void onDownloadPaused(long total, long current, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long total, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long total, long current, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    /**
     * With callback true, a custom DislikeDialog is attached only when the ad offers filter words;
     * otherwise no dislike handling is set. With false, the SDK dislike callback is used instead.
     * Both paths empty the container and hide its parent, so the container must have a ViewGroup
     * parent.
     */
    public static void setupDislike(TTNativeExpressAd ad, final ViewGroup container, final Context context, boolean callback, final String codeId) {
        if (callback) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();

            if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
                dislikeDialog.setDislikeListener(new DislikeDialog.DislikeListener() {
                    @Override
                    public void onDislikeSelected(FilterWord filterWord) {
                        container.removeAllViews();
                        ((ViewGroup) container.getParent()).setVisibility(View.GONE);
                        EventTracker.logCloseEvent(context, codeId);
                    }
                });
                ad.setDislikeDialog(dislikeDialog);
            }
        } else {
            ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    container.removeAllViews();
                    ((ViewGroup) container.getParent()).setVisibility(View.GONE);
                    EventTracker.logCloseEvent(context, codeId);
                    if (enforce) {
                        ToastUtil.show(context, "模版Banner 穿山甲sdk强制将view关闭了");
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }


    /**
     * Goes through showNotSupported with the feed id, so no ad is requested.
     */
    public static void showExpressBanner(Activity context) {
        if (!adsEnabled) {
            return;
        }
        // The 600 by 900 size is passed along but not used by showNotSupported.
        showNotSupported(context, feedCodeId, 0, "", 600f, 900f);

    }

    public static void showFeedAd(Activity context) {
        if (!adsEnabled) {
            return;
        }

        showNotSupported(context, popupCodeId, 0, "", 350, 350);

    }

    /**
     * rand runs from 0 to 99 and the test is <=, so chance 0 still fires 1 time in 100 and chance
     * 30 fires 31 times in 100. Any chance of 99 or more always fires.
     */
    public static void showRandomFeedAd(Activity context, int chance) {
        if (!adsEnabled) {
            return;
        }

        int rand = new Random().nextInt(100);
        if (rand <= chance) {
            showFeedAd(context);
        }
    }


    // interstitial ads are no longer supported; only a toast is shown
    public static void showNotSupported(Context context, String codeId, int orientation, String desc, float desiredWidth, float desiredHeight) {
        ToastUtil.show(context, "不再支持插屏 ");
    }

    /**
     * Separate TTAdNative for full-screen loads, created on first use.
     */
    public static TTAdNative fullScreenAdNative;

    /**
     * Uses the same odds as showRandomFeedAd: chance c fires c + 1 times in 100, and it always
     * fires from 99 up.
     */
    public static void showRandomFullScreenAd(Activity context, int chance) {
        if (!adsEnabled) {
            return;
        }

        int rand = new Random().nextInt(100);
        if (rand <= chance) {
            loadFullScreenAd(context, true);
        }
    }

    /**
     * Shows the cached full-screen ad once and clears the cache. With nothing cached, it shows a
     * toast asking for an ad to be loaded first.
     */
    public static void playCachedFullScreen(Activity context) {
        if (!adsEnabled) {
            return;
        }
        TTFullScreenVideoAd adLoaded = getCachedFullScreenAd();
        if (adLoaded != null) {
            adLoaded.showFullScreenVideoAd(context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            setCachedFullScreenAd(null);
        } else {
            ToastUtil.show(context, "请先加载广告");
        }
    }

    /**
     * With shouldPlayIfExists true, the load callback plays the ad at once. With false, the ad
     * waits in the cache for playCachedFullScreen.
     */
    public static void loadFullScreenAd(Activity context, boolean shouldPlayIfExists) {
        if (!adsEnabled) {
            return;
        }

        loadFullScreenVideo(context, fullScreenCodeId, TTAdConstant.VERTICAL, shouldPlayIfExists);
    }

    /**
     * Checks adsEnabled again because it can be called directly. Apart from the load callback,
     * which caches the ad, each event only shows a toast.
     */
    public static void loadFullScreenVideo(Activity context, String codeId, int orientation, boolean shouldPlayIfExists) {

        if (!adsEnabled) {
            return;
        }

        if (fullScreenAdNative == null) {
            fullScreenAdNative = getAdManager().createAdNative(context);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build();
        fullScreenAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(context, message);
                // A load failure falls back to showFeedAd, which, with ads on, only shows the
                // unsupported toast.
                showFeedAd(context);
            }


            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                ToastUtil.show(context, "FullVideoAd loaded");
                // The ad is cached first because playCachedFullScreen reads the static field and
                // clears it.
                setCachedFullScreenAd(ad);
                getCachedFullScreenAd().setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        ToastUtil.show(context, "FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        ToastUtil.show(context, "FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        ToastUtil.show(context, "FullVideoAd close");

                    }

                    @Override
                    public void onVideoComplete() {
                        ToastUtil.show(context, "FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        ToastUtil.show(context, "FullVideoAd skipped");
                    }
                });

                // playCachedFullScreen checks adsEnabled once more, so turning ads off during the
                // load stops the ad from playing.
                if (shouldPlayIfExists) {
                    playCachedFullScreen(context);
                }

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoCached() {
                ToastUtil.show(context, "FullVideoAd video cached");
            }
        });




    }


    /**
     * firstTime sizes the request to the screen dimensions from ScreenUtils, both as image size
     * and as express view size; otherwise a fixed 1080 by 1920 image size is used.
     * SplashAdController gets the container and listener. adsEnabled and canShowAd are not
     * consulted on this path.
     */
    public static void loadSplashAd(final Activity context, final ViewGroup container, boolean firstTime, final BannerListener listener) {
        AdSlot adSlot;

        if (firstTime) {
            float expressViewW = ScreenUtils.getScreenWidth(context);
            float expressViewH = ScreenUtils.getScreenHeight(context);
            adSlot = new AdSlot.Builder()
                    .setCodeId(splashCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize((int) expressViewW, (int) expressViewH)
                    .setExpressViewAcceptedSize(expressViewW, expressViewH)
                    .build();

        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(splashCodeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();

        }

        if (adNative == null) {
            adNative = getAdManager().createAdNative(context);
        }
        adNative.loadSplashAd(adSlot, new SplashAdController(context, container, listener), 3000);
    }

    /**
     * Height comes before width in both methods and is passed on unchanged. For example,
     * showNativeExpress(c, a, 300, 600) asks for a view 600 wide and 300 high.
     */
    public static void showNativeExpress(ViewGroup container, Activity context, float desiredHeight, float desiredWidth) {
        loadNativeExpress(container, context, desiredHeight, desiredWidth, null);
    }

    /**
     * Uses nativeCodeId and the shared adNative. The container is cleared and shown before the
     * request and hidden on error, and bindExpressAd adds the rendered view. Unlike the banner
     * path, the ad is not cached and no request or load events are logged.
     */
    public static void loadNativeExpress(final ViewGroup container, final Activity context, float desiredHeight, float desiredWidth, final BannerListener listener) {

        if (adNative == null) {
            adNative = getAdManager().createAdNative(context);
        }

        container.removeAllViews();
        container.setVisibility(View.VISIBLE);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(nativeCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(200, 200)
                .setExpressViewAcceptedSize(desiredWidth, desiredHeight)
                .setAdCount(1)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(context, message);
                container.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onError(2);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result only shows a toast; the container stays visible and empty, and
                // the listener is not called.
                if (ads == null || ads.isEmpty()) {
                    ToastUtil.show(context, "on FeedAdLoaded: ad is null!");
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                bindExpressAd(context, container, ad, nativeCodeId);
                ad.render();

            }
        });


    }

}
