package com.qq.e.adsa;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import ads.util.BannerListener;

import com.qq.e.ads.splash.SplashAD;

/**
 * 优量汇（GDT）广告的入口：广告位配置、开屏、插屏、横幅、信息流与协议页面
 */
public class GDTUtils {

    public static String APPID = "1200000000";
    public static String SplashPosID = "8000000000000001";
    public static String NativeExpressPosID = "8000000000000002";
    public static String RewardVideoADPosIDSupportH = "8000000000000003";
    public static String BannerPosID = "8000000000000004";
    public static String InterstitialPosID = "8000000000000005";
    /** 激励视频是否有声 */
    public static boolean RewardVolumnOn = true;
    /** 回到前台的广告方式：>=1 插屏，否则开屏 */
    public static int ksgap = 0;
    /** 插屏广告的展示概率（百分比） */
    public static int randomcp = 30;
    /** 一次激励视频奖励的次数 */
    public static int rewardtime = 1;
    /** 开屏广告结束后进入的页面 */
    public static Class targetClass;

    private static GDTUtils instance;
    private final Context context;

    private GDTUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GDTUtils getInstance(Context context) {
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

    // issue 9
    public void loadBanner(Activity activity, ViewGroup container, int width, int height) {
    }

    /** 打开隐私政策 */
    public static void openPolicyURL(Context context) {
    }

    /** 打开用户协议 */
    public static void openServiceURL(Context context) {
    }

    // issue 9
    public static void openVIPRuleURL(Context context) {
    }

    // issue 9
    public static void openVIPContinueURL(Context context) {
    }

    /** 隐藏软键盘 */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // issue 9
    public void loadInterPopRandom(Activity activity, int percent, BannerListener listener) {
    }
}
