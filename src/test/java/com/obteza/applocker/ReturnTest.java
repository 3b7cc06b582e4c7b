/*
 * Checks which ad the app shows when a screen comes back from the background, using the
 * adLifecycleCallbacks held by MyApplication. returnAfter fakes the time away by moving
 * lastStopTime back instead of waiting. The choice then depends only on that gap,
 * Constants.SPLASH_SHOW_TIME, interPopMode and VIP status. A splash ad arrives as a started
 * SplashActivity, while an interstitial arrives as a dialog on the returning screen.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.obteza.applocker.common.MyApplication;
import com.obteza.applocker.http.response.GetUserInfoBean;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.FileSettingActivity;
import com.qq.e.adsa.Constants;
import com.qq.e.adsa.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.locker.core.util.PreferenceUtils;

/** 作业 3：从后台回来时展示开屏或插屏广告 */
@RunWith(RobolectricTestRunner.class)
public class ReturnTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /** 同意隐私政策与用户协议之前不展示广告 */
    @Before
    public void agreed() {
        PreferenceUtils.putBoolean(app, "agreeToPrivacyAndUserAgreement", true);
    }

    /** 打开界面、切到后台 seconds 秒再回来，返回回来时启动的界面 */
    private Intent returnAfter(ActivityController<? extends Activity> controller, int seconds) {
        // Clears earlier start intents, so the result is only what the return itself started, or
        // null.
        shadowOf(app).clearNextStartedActivities();
        controller.pause().stop();
        // Moves the recorded stop time back by seconds * 1000 ms; with 5 seconds the gap grows by
        // 5000 ms.
        app.adLifecycleCallbacks.lastStopTime -= seconds * 1000L;
        controller.restart().resume();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void longPauseShowsSplashThatReturnsToTheSameScreen() {
        ActivityController<FileSettingActivity> controller = Robolectric.buildActivity(FileSettingActivity.class).setup();
        // Five seconds under SPLASH_SHOW_TIME starts nothing, while one second over starts the
        // splash.
        assertNull(returnAfter(controller, Constants.SPLASH_SHOW_TIME - 5));
        Intent splash = returnAfter(controller, Constants.SPLASH_SHOW_TIME + 1);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // With needStartNext false, the splash finishes back to the screen it covered instead of
        // starting another one.
        assertFalse(splash.getBooleanExtra("needStartNext", true));

        SplashActivity ad = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Advances the main looper's clock by six seconds without real waiting; the splash then
        // finishes and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ad.isFinishing());
        assertNull(shadowOf(ad).getNextStartedActivity());

        // VIP 用户不展示广告
        UserInfoConfig.getInstance().saveUserInfo(new Gson().fromJson("{isVip:1}", GetUserInfoBean.DataBean.class));
        // The finally block clears the VIP info even when the assertion fails, so the shared
        // singleton does not carry it into other tests.
        try {
            assertNull(returnAfter(controller, Constants.SPLASH_SHOW_TIME + 1));
        } finally {
            UserInfoConfig.getInstance().clearUserInfo();
        }
    }

    @Test
    public void interstitialWhenKsgapSet() {
        // With interPopMode set to 1, the return shows an interstitial dialog instead of the
        // splash.
        app.adLifecycleCallbacks.interPopMode = 1;
        ActivityController<FileSettingActivity> controller = Robolectric.buildActivity(FileSettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog is already shown when the screen opens; dismissing it means the check below
        // must find a new one.
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        assertNull(returnAfter(controller, Constants.SPLASH_SHOW_TIME + 1));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != first && dialog.isShowing());
    }
}
