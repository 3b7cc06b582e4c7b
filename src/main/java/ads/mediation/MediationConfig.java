/*
 * Holds mutable static settings for mediation ads: an app id, one code id per ad format, channel
 * names and display flags that other classes read at runtime.
 */
package ads.mediation;

/**
 * TT 聚合广告配置。
 */
public class MediationConfig {
    public static final String LOG_TAG_PREFIX = "TMediationSDK_DEMO_";
    public static final String LOG_TAG = "TTMediationSDK";

    public static String APP_ID = "YOUR_APP_ID";

    public static String SPLASH_CODE_ID = "YOUR_CODE_ID_1";
    public static String BANNER_CODE_ID = "YOUR_CODE_ID_1";
    public static String INTERSTITIAL_CODE_ID = "YOUR_CODE_ID_2";
    public static String REWARD_CODE_ID = "YOUR_CODE_ID_3";
    public static String FULLSCREEN_CODE_ID = "YOUR_CODE_ID_4";
    public static String NATIVE_CODE_ID = "YOUR_CODE_ID_5";
    public static String FEED_CODE_ID = "YOUR_CODE_ID_1";
    public static String DRAW_CODE_ID = "YOUR_CODE_ID_6";

    public static String CHANNEL = "noset";
    public static String SUB_CHANNEL = "noset";

    /**
     * BannerAdLoader adds its close icon and ad label only when this equals 1.
     */
    public static int SHOW_CLOSE_BUTTON = 0;
    public static int MODE = 0;

    public static Class ENTRY_ACTIVITY = null;
}
