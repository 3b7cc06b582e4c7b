/*
 * Robolectric tests of the launch flow. A first run sends SplashActivity to the consent screen,
 * which stores the user's agreement and then opens either password setup or the ad splash,
 * depending on whether a number password is stored. Once agreement is stored, launch goes straight
 * to the ad splash, which opens HomeActivity when its countdown ends. No activity is really
 * launched: each test reads the intent the previous screen started from its Robolectric shadow,
 * then builds the next activity from that intent.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import com.obteza.applocker.ui.activity.AuthorizationActivity;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.SplashActivity;
import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.locker.core.util.PreferenceUtils;

/** 作业 1：首次启动经授权页进入开屏广告，再次启动跳过授权页 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsConsentThenAdSplash() {
        // 在 onCreate 里关闭的界面在真机上不会 onStart，授权页是第一个启动的界面
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call yields the next started activity, or null when none is left.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // setup runs create, start, resume and visible, and the consent screen gets the captured
        // intent just as a real launch would.
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class, next).setup().get();
        // Null here means building the consent screen started nothing, so no ad can open before
        // the user agrees.
        assertNull("同意之前授权页上没有广告", shadowOf(consent).getNextStartedActivity());
        consent.findViewById(R.id.btn_authorization_agree).performClick();
        // The agreement flag is already written when performClick returns, so no looper idling is
        // needed before reading it.
        assertTrue(PreferenceUtils.getBoolean(consent, "agreeToPrivacyAndUserAgreement", false));
        // 还没有主密码：先进入数字密码设置（保存后打开开屏广告，见 LockTest）
        Intent setup = shadowOf(consent).getNextStartedActivity();
        assertEquals(UnlockByPasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(PreferenceUtils.getBoolean(consent, "needSetPassword", false));
    }

    @Test
    public void agreeWithPasswordSetGoesToAdSplash() {
        // Robolectric gives each test a fresh application and preferences, so this stored password
        // affects only this test and makes agreeing skip password setup.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "number_password", "1234");
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        consent.findViewById(R.id.btn_authorization_agree).performClick();
        Intent ad = shadowOf(consent).getNextStartedActivity();
        assertEquals(com.qq.e.adsa.SplashActivity.class.getName(), ad.getComponent().getClassName());
        // getBooleanExtra defaults to false, so a missing needStartNext extra fails this
        // assertion.
        assertTrue(ad.getBooleanExtra("needStartNext", false));
    }

    @Test
    public void disagreeClosesTheApp() {
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        consent.findViewById(R.id.btn_authorization_disagree).performClick();
        assertTrue(consent.isFinishing());
        // Disagreeing finishes the screen without writing the flag, so the next launch shows the
        // consent screen again.
        assertFalse(PreferenceUtils.getBoolean(consent, "agreeToPrivacyAndUserAgreement", false));
    }

    @Test
    public void laterRunGoesStraightToAdSplash() {
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "agreeToPrivacyAndUserAgreement", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(com.qq.e.adsa.SplashActivity.class.getName(), next.getComponent().getClassName());
        // 开屏广告倒计时结束后进入首页
        com.qq.e.adsa.SplashActivity ad = Robolectric.buildActivity(com.qq.e.adsa.SplashActivity.class, next).setup().get();
        // Advances the main looper's clock by 6 seconds and runs every delayed task that falls due
        // in that time, including the end of the ad countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(HomeActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }
}
