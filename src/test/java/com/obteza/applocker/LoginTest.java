/*
 * Drives the phone-code login screen and the third-party sign-in button through Robolectric, using
 * the AccountBackend rule's statically imported smsCode, waitFor and VIP_PHONE. A successful login
 * makes LoginActivity start HomeActivity with the Me page in its "index" extra and a
 * "login_success" flag. The tests then read the signed-in user back from the UserInfoConfig
 * singleton. The successful paths also check that the user token never appears in ShadowLog
 * output, and the failing path checks that no token is stored and nothing is started.
 */
package com.obteza.applocker;

import static com.obteza.applocker.AccountBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.LoginActivity;
import com.obteza.applocker.ui.fragment.ApplyFragment;
import com.obteza.applocker.ui.fragment.MeFragment;
import com.tencent.auth.ThirdPartySignIn;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 作业 25：手机号验证码登录（验证码在后台替身的日志里），回到首页的“我的”；微信经登录替身 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own AccountBackend
     * rule.
     */
    @Rule
    public final AccountBackend backend = new AccountBackend();

    /** 冷启动的界面不算从后台回来（作业 3 的开屏广告） */
    @org.junit.Before
    public void appInForeground() {
        ((com.obteza.applocker.common.MyApplication) org.robolectric.RuntimeEnvironment.getApplication())
                .adLifecycleCallbacks.lastStopTime = System.currentTimeMillis();
    }


    /**
     * Runs the full create-start-resume lifecycle, then clicks the consent checkbox once so it
     * ends ticked; a test that needs consent missing builds the activity itself instead.
     */
    private LoginActivity startLogin(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.cb_agree_policy).performClick();
        login.phoneInput.setText(phone);
        return login;
    }

    @Test
    public void job25_phoneGetsACodeAndLogsInBackToMe() throws Exception {
        // 首页已打开（应用页），切到“我的”后去登录
        ActivityController<HomeActivity> open = MeTest.home(ApplyFragment.class);
        open.get().bottomNavigation.findViewById(R.id.home_me).performClick();
        LoginActivity login = startLogin(VIP_PHONE);
        // With the code field still empty, the login button stays disabled.
        assertFalse(login.loginButton.isEnabled());
        // Tapping the countdown view requests an SMS code for the typed phone; smsCode returns
        // null until a code exists.
        login.countdownView.performClick();
        waitFor("短信", () -> smsCode(VIP_PHONE) != null);
        login.codeInput.setText(smsCode(VIP_PHONE));
        assertTrue(login.loginButton.isEnabled());
        login.loginButton.performClick();

        // Login finishes asynchronously, so the test waits until a start intent is queued before
        // taking it.
        waitFor("回到首页", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(MeFragment.class, home.getSerializableExtra("index"));
        assertTrue(home.getBooleanExtra("login_success", false));
        // CLEAR_TOP|SINGLE_TOP：已打开的首页收到新的 intent，停在“我的”
        open.newIntent(home);
        // The Me page sits at pager position 3, so the new intent moved the already open home
        // screen there.
        assertEquals(3, open.get().viewPager.getCurrentItem());
        HomeTest.awaitAppsLoaded(open.get());
        UserInfoConfig user = UserInfoConfig.getInstance();
        user.getUserInfoCache();
        assertEquals(1, user.getIsVip().intValue());
        assertEquals("锁友0001", user.getNickName());
        assertEquals("2035-01-01 00:00:00", user.getEndTime());
        // 登录令牌不写进系统日志
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(user.getToken())));
    }

    @Test
    public void loginRefusesWithoutConsentAndShowsTheServersMessageForAWrongCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText(VIP_PHONE);
        login.countdownView.performClick();
        // Built without startLogin, so the consent box is unticked and requesting a code only
        // shows the tick-to-agree toast.
        assertEquals(login.getString(R.string.please_read_and_tick_to_agree), ShadowToast.getTextOfLatestToast());

        // A seven-digit number is refused before any code is requested.
        login = startLogin("1380000");
        login.countdownView.performClick();
        assertEquals(login.getString(R.string.common_phone_input_error), ShadowToast.getTextOfLatestToast());

        login = startLogin(VIP_PHONE);
        login.countdownView.performClick();
        String sent = login.getString(R.string.verification_code_has_been_sent);
        // Waits until the code exists and the code-sent toast is also the latest one.
        waitFor("短信", () -> smsCode(VIP_PHONE) != null && sent.equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that cannot match the one sent: 111111 when the sent code is 000000,
        // otherwise 000000.
        login.codeInput.setText("000000".equals(smsCode(VIP_PHONE)) ? "111111" : "000000");
        login.loginButton.performClick();
        // The wrong-code failure shows up as this toast text.
        waitFor("提示", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserInfoConfig.getInstance().getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weChatLoginGoesThroughTheSignInStandIn() throws Exception {
        LoginActivity login = startLogin(VIP_PHONE);
        // No token has been handed over yet, so after the looper drains no user token is stored.
        login.wechatLoginIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserInfoConfig.getInstance().getToken());

        // Hands an access token to ThirdPartySignIn for the WECHAT channel, so the next tap
        // completes sign-in and returns to the home screen.
        ThirdPartySignIn.handToken(ThirdPartySignIn.WECHAT, "wx-access-token");
        login.wechatLoginIcon.performClick();
        waitFor("回到首页", () -> shadowOf(login).peekNextStartedActivity() != null);
        UserInfoConfig.getInstance().getUserInfoCache();
        assertEquals("微信用户", UserInfoConfig.getInstance().getNickName());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(UserInfoConfig.getInstance().getToken())));
    }
}
