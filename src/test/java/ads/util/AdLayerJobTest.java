/*
 * Robolectric tests that drive the app's ad layer and check which callbacks fire. Each test uses a
 * plain activity, calls the ad code, advances the main looper, and records callbacks as strings in
 * events so the whole order can be asserted at once. The first test walks AdManagerHolder through
 * initialization, reward ads with the 24-hour cooldown, the unlocked-id bypass, banner, native and
 * full-screen ads, and the splash ending in a new activity. The other tests cover the privacy
 * page, the loaders' listeners, and closing a native express ad.
 */
package ads.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.locker.activity.RuleActivity;
import com.obteza.applocker.R;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.adsa.GDTUtils;
import com.qq.e.adsa.NativeExpressDemoActivity;
import com.qq.e.adsa.RewardVideoActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ad.loader.FullScreenVideoLoader;
import ad.loader.SplashAdLoader;
import ads.mediation.BannerAdLoader;
import ads.mediation.MediationConfig;

/** 任务 30：穿山甲/GroMore 广告层与优量汇激励视频、模板广告，经广告 SDK 替身走到各自的回调。 */
@RunWith(RobolectricTestRunner.class)
public class AdLayerJobTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh activity
     * and an empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends a short tag, so a test compares whole sequences such as "[show,
     * reward:true, next:true]".
     */
    private final AdCallback callback = new AdCallback() {
        public void onShow() { events.add("show"); }

        public void goNext(boolean rewarded) { events.add("next:" + rewarded); }

        public void reward(boolean verify, int amount, String name) { events.add("reward:" + verify); }

        public void onError(int code) { events.add("error:" + code); }
    };

    /**
     * Runs main-looper tasks that fall due within the given seconds; idle(0) runs only the tasks
     * already due.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Puts a splash_container frame inside a parent and makes that parent the activity's content,
     * so id lookups find it and the splash test can pass the parent.
     */
    private FrameLayout container() {
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.splash_container);
        parent.addView(container);
        activity.setContentView(parent);
        return container;
    }

    @Test
    public void adManagerHolderInitsAndShowsEachAd() {
        AdManagerHolder.configureAds(activity, "app1", "", "", "", "", "");
        idle(0);
        assertTrue(AdManagerHolder.isSdkInitialized());

        // 激励视频：展示、发奖、关闭
        AdManagerHolder.showRewardAd(activity, callback);
        idle(0);
        assertEquals("[show, reward:true, next:true]", events.toString());

        // 优量汇激励视频记下奖励时间，24 小时内穿山甲激励视频不再展示
        events.clear();
        // Constructed with new rather than through Robolectric, so only its loadReward logic runs,
        // with the test activity as context.
        new RewardVideoActivity().loadReward(activity, callback);
        idle(0);
        assertEquals("[show, reward:true, next:true]", events.toString());
        // After one rewarded view, the stored count must equal GDTUtils.rewardTimes.
        assertEquals(GDTUtils.rewardTimes, Settings2.getInt(activity, "MD_GDT_REWARD_TIMES", 0));
        events.clear();
        AdManagerHolder.showRewardAd(activity, callback);
        idle(0);
        // Within 24 hours of that reward the other reward ad is skipped: no callbacks fire, and
        // only a toast appears.
        assertTrue(events.isEmpty());
        assertEquals("广告已关闭,祝生活愉快!", ShadowToast.getTextOfLatestToast());
        // Backdating the stored reward time by 25 hours (25 × 3600 × 1000 = 90,000,000 ms) puts it
        // outside the 24-hour window, so the reward ad shows again.
        Settings2.save(activity, "MD_GDT_REWARD_DATE", String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
        AdManagerHolder.showRewardAd(activity, callback);
        idle(0);
        assertEquals("[show, reward:true, next:true]", events.toString());

        // 已解锁的 id 直接放行
        events.clear();
        // Unlocked ids are stored as a comma-wrapped list. Id 12 is in it, so the check reports
        // next:true at once, without showing an ad or running the looper.
        Settings2.save(activity, Settings2.KEY_UNLOCKED_IDS, ",3,12,");
        AdManagerHolder.showRewardAdWithCheck(activity, callback, 12);
        assertEquals("[next:true]", events.toString());

        // 横幅与信息流模板广告放进容器
        FrameLayout container = container();
        AdManagerHolder.showBanner(activity, container);
        idle(0);
        // Ad views carry the content description "ad:" plus their code id, and each assertion
        // reads the container's first child.
        assertEquals("ad:" + AdManagerHolder.bannerCodeId, container.getChildAt(0).getContentDescription());
        AdManagerHolder.showNativeExpress(container, activity, 300, 200);
        idle(0);
        assertEquals("ad:" + AdManagerHolder.nativeCodeId, container.getChildAt(0).getContentDescription());
        // The expected height is 300 dp in pixels, so 300 px at density 1.0 and 600 px at 2.0. The
        // first size argument, 300, is the one that ends up as the height.
        assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density), container.getChildAt(0).getLayoutParams().height);

        // 全屏视频加载后直接播放到关闭
        AdManagerHolder.loadFullScreenAd(activity, true);
        idle(0);
        // Passing true plays the ad right after it loads; the close toast and the empty cache show
        // that it ran to the end.
        assertEquals("FullVideoAd close", ShadowToast.getTextOfLatestToast());
        assertNull(AdManagerHolder.getCachedFullScreenAd());

        // 开屏：展示在 splash_container 中，倒计时结束后进入目标页
        GDTUtils.targetClass = RuleActivity.class;
        AdManagerHolder.loadSplashAd(activity, (ViewGroup) container.getParent(), true, null);
        // After one second the splash view is inside the container. Six more seconds let the
        // countdown finish, after which the target activity is started and this one is finishing.
        idle(1);
        assertEquals("splash ad", container.getChildAt(0).getContentDescription());
        idle(6);
        assertEquals(RuleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyPageOpensRuleActivity() {
        // The url extra must start with the policy URL plus the app name and package as query
        // parameters. A RuleActivity built from that same intent must show the privacy title and
        // load exactly that URL in its WebView.
        AdManagerHolder.openPrivacyPolicy(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getStringExtra("url").startsWith(Settings2.privacyPolicyUrl + "?name=应用锁&pkg=com.obteza.applocker"));
        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        assertEquals("隐私政策", rule.getTitleBar().getTitle().toString());
        assertEquals(intent.getStringExtra("url"), shadowOf(rule.webView).getLastLoadedUrl());
    }

    @Test
    public void loadersDeliverToTheirListeners() {
        AdManagerHolder.initAds(activity);
        idle(0);
        assertTrue(TTAdSdk.isSdkReady());

        FrameLayout container = container();
        new BannerAdLoader().load(activity, container);
        idle(0);
        // The banner loader wraps the ad view in a layout of its own, so the ad is the first child
        // of the container's first child.
        View banner = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        assertEquals("ad:" + MediationConfig.BANNER_CODE_ID, banner.getContentDescription());

        List<Object> got = new ArrayList<>();
        TTAdNative.CSJSplashAdListener splash = new TTAdNative.CSJSplashAdListener() {
            public void onSplashLoadSuccess(CSJSplashAd ad) { got.add("loaded"); }

            public void onSplashLoadFail(CSJAdError error) { got.add("fail:" + error.getCode()); }

            public void onSplashRenderSuccess(CSJSplashAd ad) { got.add("rendered"); }

            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) { got.add("renderFail"); }
        };
        SplashAdLoader splashLoader = new SplashAdLoader(activity, splash);
        // Both loads are queued before the looper runs, and the expected list fixes the order:
        // load, render, then the error from the second call.
        splashLoader.loadSplash("splash1");
        // 代码位为空时按传入的代码位报错
        splashLoader.loadSplash("");
        idle(0);
        assertEquals("[loaded, rendered, fail:" + TTAdNative.ERROR_CODE_ID + "]", got.toString());

        got.clear();
        // On load the listener adds the ad object itself, and the one-argument cached callback
        // adds "cached"; the no-argument overload adds nothing. So index 0 must hold the ad and
        // index 1 "cached".
        new FullScreenVideoLoader(activity, new TTAdNative.FullScreenVideoAdListener() {
            public void onError(int code, String message) { got.add("error"); }

            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) { got.add(ad); }

            public void onFullScreenVideoCached() {}

            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) { got.add("cached"); }
        }).loadAd("full1");
        idle(0);
        assertTrue(got.get(0) instanceof TTFullScreenVideoAd);
        assertEquals("cached", got.get(1));
    }

    @Test
    public void gdtNativeExpressShowsAndCloses() {
        FrameLayout container = container();
        NativeExpressDemoActivity express = new NativeExpressDemoActivity();
        express.loadExpress(activity, container, null);
        idle(0);
        NativeExpressADView view = (NativeExpressADView) container.getChildAt(0);
        assertEquals(View.VISIBLE, container.getVisibility());
        ((ViewGroup) view).getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(View.GONE, container.getVisibility());
    }
}
