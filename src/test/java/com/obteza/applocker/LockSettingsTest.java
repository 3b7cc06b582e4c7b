/*
 * Robolectric tests for the password settings screen, fingerprint unlocking across the two overlay
 * services and the lock screen, and the forgotten-password mail flow. They reuse app and idle from
 * LockTest. toast idles the main looper before reading the latest toast, and confirmDialog clicks
 * the confirm button of the latest dialog. The fingerprint tests turn on the device feature and
 * give a ShadowFingerprintManager enrolled prints before building a service, because the
 * fingerprint entry is shown or hidden by how the device looks when the service is built. The mail
 * test points ServerConfig at a local BackendServer and reads the mailed code from that server's
 * log.
 */
package com.obteza.applocker;

import static com.obteza.applocker.LockTest.app;
import static com.obteza.applocker.LockTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obteza.applocker.http.ServerConfig;
import com.google.gson.Gson;
import com.obteza.applocker.service.UnlockByFingerprintService;
import com.obteza.applocker.service.UnlockByGestureService;
import com.obteza.applocker.service.UnlockByPasswordService;
import com.obteza.applocker.ui.activity.ForgotPasswordActivity;
import com.obteza.applocker.ui.activity.GuideToAddGesturePasswordActivity;
import com.obteza.applocker.ui.activity.PassWordSettingActivity;
import com.obteza.applocker.ui.activity.UnlockByGestureActivity;
import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.locker.core.ui.presenter.GesturePresenter;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.PreferenceUtils;
import server.BackendServer;

/** 作业 7、11、13：密码设置、指纹解锁、忘记密码 */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest {

    /**
     * Toasts raised from posted callbacks only appear once the looper has run, so the looper is
     * idled before the latest toast is read.
     */
    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Both the email-change dialog and the forgotten-password dialog use tv_ui_confirm as their
     * confirm button.
     */
    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
    }

    @Test
    public void passwordSettingsModeFingerprintAndEmail() {
        PassWordSettingActivity a = Robolectric.buildActivity(PassWordSettingActivity.class).setup().get();
        // 没有指纹的设备上开关打不开
        a.fingerprintSwitch.performClick();
        // The default Robolectric device has no fingerprint hardware, so the switch stays off. The
        // preference is read with a default of true, so the click must actually write false.
        assertFalse(a.fingerprintSwitch.isChecked());
        assertFalse(PreferenceUtils.getBoolean(app(), "openFingerprint", true));
        a.vibrationSwitch.performClick();
        // The read uses a default of false, so the click itself must store true.
        assertTrue("震动开关一拨即保存", PreferenceUtils.getBoolean(app(), "openVibration", false));

        a.bindEmailLayout.performClick();
        assertEquals(View.VISIBLE, a.emailLayout.getVisibility());
        a.emailEdit.setText("not-an-email");
        a.bindEmailButton.performClick();
        // A malformed address is rejected with a toast, and no email is saved.
        assertEquals(app().getString(R.string.incorrect_email_format), toast());
        a.emailEdit.setText("me@example.com");
        a.bindEmailButton.performClick();
        assertEquals("me@example.com", PreferenceUtils.getString(app(), "emailStr", ""));
        a.bindEmailButton.performClick();
        // Binding the address that is already saved gives the "repeat" toast instead of saving it
        // again.
        assertEquals(app().getString(R.string.incorrect_email_repeat), toast());
        a.emailEdit.setText("new@example.com");
        a.bindEmailButton.performClick();
        assertEquals("更换前先询问", "me@example.com", PreferenceUtils.getString(app(), "emailStr", ""));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_cancel).performClick(); // 再想想
        // After the dialog is cancelled, pressing bind again must show the dialog again, which
        // proves that the new address was not taken as already bound.
        a.bindEmailButton.performClick();
        assertTrue("没换成的邮箱不算已绑定", ShadowDialog.getLatestDialog().isShowing());
        confirmDialog();
        assertEquals("new@example.com", PreferenceUtils.getString(app(), "emailStr", ""));
        // Back from the email form returns to settingView instead of closing the activity.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.settingView.getVisibility());

        // 图案模式：还没有图案时打开设置引导
        a.patternModeText.performClick();
        // With no pattern saved yet, choosing pattern mode starts the guide, and lock_method in
        // the "sp" file is switched to "gesture" straight away.
        assertEquals(GuideToAddGesturePasswordActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("gesture", app().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("lock_method", ""));
        // 画图案时显示的轨迹在离开引导后重新隐藏；用户之后关掉隐藏再改图案，选择保持
        Robolectric.buildActivity(GuideToAddGesturePasswordActivity.class).setup().destroy();
        assertTrue(PreferenceUtils.getBoolean(app(), "lock_is_hide_line", false));
        // Turning hiding off and then redrawing through the guide must leave lock_is_hide_line
        // false after the guide is destroyed.
        a.hideLineSwitch.performClick();
        a.changePasswordLayout.performClick();
        Robolectric.buildActivity(GuideToAddGesturePasswordActivity.class).setup().destroy();
        assertFalse(PreferenceUtils.getBoolean(app(), "lock_is_hide_line", true));
    }

    @Test
    public void fingerprintOverlayUnlocksAndCountsMismatch() {
        PreferenceUtils.putString(app(), "number_password", "1234");
        PreferenceUtils.putBoolean(app(), "needSetPassword", false);
        AppPreferences.getInstance().putBoolean("intrusionCaptureStatus", true);
        AppPreferences.getInstance().putInt("maximumErrorPosition", 0); // 输错 1 次
        // start is called for the static state it leaves for the service, such as the locked
        // package. The instance is then built by hand, because Robolectric records startService
        // without running the service.
        UnlockByPasswordService.start(app(), LockTest.LOCKED_APP);
        UnlockByPasswordService noDevice = Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1).get();
        assertEquals("没有录入指纹时不提供", View.GONE, noDevice.fingerprintLayout.getVisibility());

        // These three settings make the device look like it has fingerprint hardware with one
        // enrolled print: the system feature, detected hardware and a default fingerprint count of
        // 1.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fp = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        UnlockByPasswordService overlay = Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1).get();
        assertEquals(View.VISIBLE, overlay.fingerprintLayout.getVisibility());
        // Clearing the recorded services makes the next started service the one the click starts.
        shadowOf(app()).clearStartedServices();
        overlay.fingerprintLayout.performClick();
        Intent next = shadowOf(app()).getNextStartedService();
        assertEquals(UnlockByFingerprintService.class.getName(), next.getComponent().getClassName());

        // The service is built from the recorded intent, so it receives the package extra that the
        // overlay put there.
        ServiceController<UnlockByFingerprintService> c = Robolectric.buildService(UnlockByFingerprintService.class, next).create().startCommand(0, 1);
        fp.authenticationFails();
        fp.authenticationFails();
        assertEquals(app().getString(R.string.fingerprints_do_not_match), c.get().tipsText.getText().toString());
        // Each mismatch counts as a wrong attempt. With maximumErrorPosition 0 the threshold is
        // one failure, so two failed scans give two photos. Compare LockTest, where the default
        // threshold gives only one photo for two wrong PINs.
        assertEquals("不匹配也是输错：达到阈值拍照", 2, new Gson().fromJson(AppPreferences.getInstance().getString("intruderPhotos", ""), List.class).size());
        fp.authenticationSucceeds();
        Intent last = null;
        // Only the last broadcast is checked, and it must be the unlock success carrying the
        // locked package.
        for (Intent b : shadowOf(app()).getBroadcastIntents()) last = b;
        assertEquals("action_unlock_success", last.getAction());
        assertEquals(LockTest.LOCKED_APP, last.getStringExtra("package_name"));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

        // 指纹开关没动过（默认开）：应用自身的锁屏弹出系统指纹框
        Intent lock = new Intent(app(), UnlockByPasswordActivity.class).putExtra("enter_locker", true);
        UnlockByPasswordActivity locker = Robolectric.buildActivity(UnlockByPasswordActivity.class, lock).setup().get();
        idle();
        // The lock screen shows the system fingerprint prompt through androidx.biometric. The
        // presence of its fragment under this tag is how the test detects that the prompt was
        // raised.
        assertNotNull(locker.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));

        // 关掉开关：两个悬浮窗和锁屏都不提供指纹
        PreferenceUtils.putBoolean(app(), "openFingerprint", false);
        assertEquals(View.GONE, Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1).get().fingerprintLayout.getVisibility());
        // start runs before the gesture overlay is built, just as it does for the password
        // overlay.
        UnlockByGestureService.start(app(), LockTest.LOCKED_APP);
        assertEquals(View.GONE, Robolectric.buildService(UnlockByGestureService.class).create().startCommand(0, 1).get().fingerprintClickView.getVisibility());
        locker = Robolectric.buildActivity(UnlockByPasswordActivity.class, lock).setup().get();
        idle();
        assertEquals(View.GONE, locker.fingerprintLayout.getVisibility());
        assertNull(locker.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    /** 指纹悬浮窗已在运行时点指纹入口：没有新的指纹验证接手，两个密码悬浮窗都留着 */
    @Test
    public void fingerprintEntryKeepsOverlayWhenNoFingerprintOverlayStarts() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fp = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), UnlockByFingerprintService.class);
        // ActivityManager is made to report UnlockByFingerprintService as already running before
        // either overlay is clicked.
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        UnlockByGestureService.start(app(), LockTest.LOCKED_APP);
        UnlockByGestureService pattern = Robolectric.buildService(UnlockByGestureService.class).create().startCommand(0, 1).get();
        UnlockByPasswordService.start(app(), LockTest.LOCKED_APP);
        UnlockByPasswordService number = Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1).get();
        pattern.fingerprintClickView.performClick();
        number.fingerprintLayout.performClick();
        // Neither overlay's root view is detached, and no service is stopped, because no new
        // fingerprint check takes over.
        assertNotNull(pattern.rootView.getParent());
        assertNotNull(number.rootView.getParent());
        assertNull(shadowOf(app()).getNextStoppedService());
    }

    /** 锁屏的指纹出错弹窗：确认后重新弹出指纹识别 */
    @Test
    public void fingerprintErrorDialogConfirmStartsFingerprintAgain() {
        PreferenceUtils.putString(app(), "number_password", "1234");
        PreferenceUtils.putBoolean(app(), "needSetPassword", false);
        Intent lock = new Intent(app(), UnlockByPasswordActivity.class).putExtra("enter_locker", true);
        // The password lock screen needs enter_locker to act as a lock screen, while the gesture
        // screen is built without extras. Both must implement GesturePresenter.FingerprintCallback
        // for the cast in the loop.
        FragmentActivity[] screens = {Robolectric.buildActivity(UnlockByPasswordActivity.class, lock).setup().get(),
                Robolectric.buildActivity(UnlockByGestureActivity.class).setup().get()};
        for (FragmentActivity screen : screens) {
            ((GesturePresenter.FingerprintCallback) screen).onFingerprintError(7, "尝试次数过多");
            // The error dialog's confirm button is tv_message2_confirm. Confirming must raise the
            // biometric fragment again once the looper has run.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_message2_confirm).performClick();
            idle();
            assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
        }
    }

    @Test
    public void forgottenPasswordMailsCodeThatOpensSetup() throws Exception {
        // URI.getPort returns -1 when the URL has no port, and Math.max turns that into 0. The app
        // is then pointed at whatever port BackendServer.start returns.
        int port = URI.create(ServerConfig.serviceUrl).getPort();
        ServerConfig.setServer("http://127.0.0.1:" + BackendServer.start(Math.max(port, 0)));
        try {
            PreferenceUtils.putString(app(), "emailStr", "me@example.com");
            ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
            assertEquals("me@example.com", a.emailText.getText().toString());
            // Pressing reset before any code has been sent only asks the user to enter the
            // confirmation code.
            a.resetButton.performClick();
            assertEquals(app().getString(R.string.enter_confirmation_code), toast());

            String code = sendAndReadMail(a);
            // This moves the main looper's clock 61 s ahead, past the countdown. The first code
            // must then be rejected as expired, even though it is the code that was mailed.
            shadowOf(Looper.getMainLooper()).idleFor(61, TimeUnit.SECONDS);
            assertEquals(app().getString(R.string.reset_verification_code), toast());
            a.codeInput.setText(code);
            a.resetButton.performClick();
            assertEquals("过期的验证码无效", app().getString(R.string.code_verification_failed), toast());

            code = sendAndReadMail(a);
            // The wrong guess is always a four-digit code that differs from the real one: 1111 if
            // the real code is 0000, otherwise 0000.
            a.codeInput.setText(code.equals("0000") ? "1111" : "0000");
            a.resetButton.performClick();
            assertEquals(app().getString(R.string.code_verification_failed), toast());
            a.codeInput.setText(code);
            a.resetButton.performClick();
            // Confirming after a correct code starts UnlockByPasswordActivity for a new PIN, sets
            // needSetPassword to true and finishes this screen.
            confirmDialog();
            Intent setup = shadowOf(app()).getNextStartedActivity();
            assertEquals(UnlockByPasswordActivity.class.getName(), setup.getComponent().getClassName());
            assertTrue(PreferenceUtils.getBoolean(app(), "needSetPassword", false));
            assertTrue(a.isFinishing());
        } finally {
            // Stopping in finally keeps the server from outliving a failed assertion.
            BackendServer.stop();
        }
    }

    /** 点“发送”，等后台替身打印出邮件，取出其中的验证码 */
    static String sendAndReadMail(ForgotPasswordActivity a) throws InterruptedException {
        // Only log lines written after this point are searched, so the code from an earlier mail
        // cannot match.
        int before = BackendServer.log.size();
        a.countdownView.performClick();
        // The pattern matches the address followed by "验证码 " and exactly four digits, and group 1
        // captures those digits.
        Pattern mail = Pattern.compile("me@example\\.com.*验证码 (\\d{4})");
        // This makes up to 500 rounds of idling plus a 10 ms sleep, about 5 s, before the test
        // gives up.
        for (int i = 0; i < 500; i++) {
            for (String line : BackendServer.log.subList(before, BackendServer.log.size())) {
                Matcher m = mail.matcher(line);
                // 邮件已发出，且应用收到回复后提示“已发送”
                if (m.find() && app().getString(R.string.common_code_send_hint).equals(toast())) {
                    // The code the activity holds must equal the one in the mail, so whatever code
                    // the user types is checked against the mailed value.
                    assertEquals(a.verificationCode, m.group(1));
                    return m.group(1);
                }
            }
            idle();
            Thread.sleep(10);
        }
        throw new AssertionError("后台替身没有收到邮件");
    }
}
