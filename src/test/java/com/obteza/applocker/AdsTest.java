/*
 * These Robolectric tests check the ads that GDTUtils places. On the password lock screen a banner
 * must remove itself when its close view is clicked. On the apps page a native ad and an
 * interstitial must appear, and a VIP user gets a hidden native container and no new interstitial.
 * Before each test the app's ad lifecycle callbacks get the current time as their last stop time.
 * After each test the interstitial percentage and the saved user info are restored, because both
 * are shared state.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.obteza.applocker.common.MyApplication;
import com.obteza.applocker.http.response.GetUserInfoBean;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;
import com.obteza.applocker.ui.fragment.ApplyFragment;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.adsa.GDTUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** 作业 29：锁屏的横幅、应用页的信息流与插屏（VIP 不展示）由 GDTUtils 放进 GDT 替身的广告 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The starting interstitial percentage is captured when the test object is built, so restore
     * can put it back after a test forces it to 100.
     */
    private final int interPopPercent = GDTUtils.interPopPercent;

    /**
     * Sets lastStopTime to now before each test, the state these ad tests run under when screens
     * open.
     */
    @Before
    public void appInForeground() {
        ((MyApplication) app).adLifecycleCallbacks.lastStopTime = System.currentTimeMillis();
    }

    @After
    public void restore() {
        GDTUtils.interPopPercent = interPopPercent;
        UserInfoConfig.getInstance().clearUserInfo();
    }

    private static void idle(long millis) {
        // idleFor advances the main looper's clock, so tasks posted with delays within the given
        // milliseconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void lockScreenShowsABannerThatCloses() {
        UnlockByPasswordActivity lock = Robolectric.buildActivity(UnlockByPasswordActivity.class).setup().get();
        idle(100);
        ViewGroup container = lock.findViewById(R.id.adview_container);
        UnifiedBannerView banner = (UnifiedBannerView) container.getChildAt(0);
        assertTrue(banner.getChildCount() > 0);
        // The banner's child 1 is clicked as its close view; the container must then be empty.
        banner.getChildAt(1).performClick();
        assertEquals(0, container.getChildCount());
    }

    private HomeActivity openApps() throws InterruptedException {
        Intent intent = new Intent(app, HomeActivity.class).putExtra("index", ApplyFragment.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idles 3.5 seconds so tasks posted with delays up to that long run before the app list is
        // awaited.
        idle(3500);
        HomeTest.awaitAppsLoaded(home);
        return home;
    }

    /** 插屏替身放在普通 Dialog 里，应用自己的弹窗是 BaseDialog */
    private static List<Dialog> interstitials() {
        // An exact class check excludes Dialog subclasses, so the app's own BaseDialog pop-ups are
        // not counted.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == Dialog.class).collect(Collectors.toList());
    }

    @Test
    public void appsPageShowsNativeAndInterstitialExceptForVip() throws InterruptedException {
        // At 100 the interstitial always pops, so the count of one is deterministic.
        GDTUtils.interPopPercent = 100;
        HomeActivity home = openApps();
        assertEquals(1, interstitials().size());
        Dialog interstitial = interstitials().get(0);
        assertTrue(interstitial.isShowing());
        ViewGroup container = home.findViewById(R.id.adview_container);
        assertTrue(container.getChildAt(0) instanceof NativeExpressADView);
        interstitial.dismiss();

        // Gson accepts the unquoted key here, giving a user with isVip 1 for the second visit.
        UserInfoConfig.getInstance().saveUserInfo(new Gson().fromJson("{isVip:1}", GetUserInfoBean.DataBean.class));
        home = openApps();
        assertEquals(View.GONE, home.findViewById(R.id.adview_container).getVisibility());
        // getShownDialogs keeps dialogs already dismissed, so a count still at one means the VIP
        // visit opened no second interstitial.
        assertEquals(1, interstitials().size());
    }
}
