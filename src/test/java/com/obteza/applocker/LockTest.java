/*
 * Robolectric tests for PIN and pattern setup, the AppLockerService that starts an unlock overlay
 * when a listed app comes to the foreground, the number and pattern overlays, the app's own lock
 * screen, and the intruder photo screens. Several static helpers are shared with LockSettingsTest.
 * key and type turn digits into touch events at the centres of the NumericKeyboard's columnX/rowY
 * grid. draw turns a string of points 1-9 into a touch path across a pattern pad.
 * setPinThroughSetup runs consent and a double PIN entry. awaitOverlay waits in real time because
 * the locker service checks usage events on its own schedule, not on the main looper.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.service.AppLockerService;
import com.obteza.applocker.service.UnlockByGestureService;
import com.obteza.applocker.service.UnlockByPasswordService;
import com.obteza.applocker.ui.activity.AuthorizationActivity;
import com.obteza.applocker.ui.activity.FileSettingActivity;
import com.obteza.applocker.ui.activity.GuideToAddGesturePasswordActivity;
import com.obteza.applocker.ui.activity.IntruderActivity;
import com.obteza.applocker.ui.activity.IntruderPictureBigPictureViewActivity;
import com.obteza.applocker.ui.activity.UnlockByGestureActivity;
import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;
import com.obteza.applocker.widget.NumericKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.locker.core.util.AppPreferences;
import app.locker.core.util.PreferenceUtils;

/** 作业 4-10、12：设置密码、服务加锁、悬浮窗解锁、应用自身的锁、入侵者照片 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * This package is put into lock_list and passed to the overlays, and the unlock broadcast must
     * carry it back.
     */
    static final String LOCKED_APP = "com.example.locked";

    /** 冷启动的界面不算从后台回来（作业 3 的开屏广告），应用自身的锁也未上 */
    @org.junit.Before
    public void appInForeground() {
        ((com.obteza.applocker.common.MyApplication) org.robolectric.RuntimeEnvironment.getApplication())
                .adLifecycleCallbacks.lastStopTime = System.currentTimeMillis();
        // MyActivity.locked is static, so a value left over from one test would otherwise carry
        // into the next.
        MyActivity.locked = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 按数字键盘上的一个键：0-9，-2 为返回键 */
    static void key(NumericKeyboard kb, int d) {
        // Digits 1-9 fill a 3×3 grid row by row. Row 3 holds 0 in column 1 and the back key in
        // column 2, and d <= 0 covers both of them. For example, 5 gives column (4 % 3) = 1 and
        // row 4 / 3 = 1; 0 gives column 1, row 3; -2 gives column 2, row 3.
        int col = d == 0 ? 1 : d == -2 ? 2 : (d - 1) % 3;
        int row = d <= 0 ? 3 : (d - 1) / 3;
        // A key press is a DOWN followed by an UP at the same point.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            kb.onTouchEvent(MotionEvent.obtain(0, 0, action, kb.columnX[col], kb.rowY[row], 0));
        }
    }

    static void type(NumericKeyboard kb, String pin) {
        // c - '0' maps the characters '0'..'9' to 0..9, so the pin may contain only digits.
        for (char c : pin.toCharArray()) key(kb, c - '0');
    }

    /** 在图案面板上依次划过编号 1-9 的点 */
    static void draw(View pad, String points) {
        // A pad that was never laid out has zero width, which would put every point at the origin.
        // Laying it out at 600×600 gives real coordinates.
        if (pad.getWidth() == 0) pad.layout(0, 0, 600, 600);
        for (int i = 0; i < points.length(); i++) {
            int p = points.charAt(i) - '1';
            // Point p (0-8) is the centre of its cell, at (2·column + 1)/6 of the size. On a 600
            // px pad, '6' gives p = 5, column 2, row 1, so x = 500 and y = 300.
            float x = pad.getWidth() * (2 * (p % 3) + 1) / 6f, y = pad.getHeight() * (2 * (p / 3) + 1) / 6f;
            // The first point is a DOWN and the rest are MOVEs, then an UP is sent at the last
            // point. A one-point string therefore gives a DOWN and an UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            if (i == points.length() - 1) pad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * getNextStartedActivity takes the intent off the recorded queue, so every call returns the
     * next intent, or null once the queue is empty.
     */
    static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** 同意授权后进入数字密码设置，两次输入同一密码保存；关闭的两个界面像真机一样停止、销毁 */
    static void setPinThroughSetup(String pin) {
        ActivityController<AuthorizationActivity> consent = Robolectric.buildActivity(AuthorizationActivity.class).setup();
        consent.get().findViewById(R.id.btn_authorization_agree).performClick();
        Intent setup = nextActivity();
        assertEquals(UnlockByPasswordActivity.class.getName(), setup.getComponent().getClassName());
        ActivityController<UnlockByPasswordActivity> controller = Robolectric.buildActivity(UnlockByPasswordActivity.class, setup).setup();
        // Consent is only stopped and destroyed after the setup screen is running, in the order a
        // device would use.
        consent.pause().stop().destroy();
        type(controller.get().numericKeyboard, pin);
        // The second entry of the same PIN is what saves it.
        type(controller.get().numericKeyboard, pin);
        controller.pause().stop().destroy();
    }

    @Test
    public void setupScreenSavesPinThenOpensAdSplash() {
        AuthorizationActivity consent = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        consent.findViewById(R.id.btn_authorization_agree).performClick();
        UnlockByPasswordActivity setup = Robolectric.buildActivity(UnlockByPasswordActivity.class, nextActivity()).setup().get();
        NumericKeyboard kb = setup.numericKeyboard;
        key(kb, 1);
        // Back here is not a digit and deletes nothing. Together with 1 and 234 it still makes a
        // first entry of 1234, which is why the "again" prompt appears.
        key(kb, -2); // 返回键不是数字
        type(kb, "234");
        assertEquals(app().getString(R.string.password_again), setup.tipsText.getText().toString());
        type(kb, "5678");
        // The mismatched 5678 is rejected and nothing is stored. The next eight digits start a new
        // pair, so 1234 and then 1234 is saved.
        assertEquals(app().getString(R.string.set_password_error), setup.tipsText.getText().toString());
        assertEquals("", PreferenceUtils.getString(app(), "number_password", ""));
        type(kb, "12341234");
        assertEquals("1234", PreferenceUtils.getString(app(), "number_password", ""));
        assertFalse(PreferenceUtils.getBoolean(app(), "needSetPassword", true));
        assertEquals("number", app().getSharedPreferences("sp", Context.MODE_PRIVATE).getString("lock_method", ""));
        assertTrue(setup.isFinishing());
        // After saving, the setup screen finishes and the next started activity is the splash
        // screen.
        assertEquals(com.qq.e.adsa.SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void returningToTheAppShowsItsOwnLock() {
        setPinThroughSetup("2580");
        // This discards the splash intent that setup queued, so later nextActivity calls only see
        // lock screens.
        nextActivity();
        ActivityController<IntruderActivity> screen = Robolectric.buildActivity(IntruderActivity.class).setup();
        // 在应用内打开另一个界面再返回不上锁（离开的界面像真机一样收到 userLeaving）
        screen.userLeaving().pause();
        ActivityController<FileSettingActivity> other = Robolectric.buildActivity(FileSettingActivity.class).setup();
        screen.stop();
        other.pause();
        screen.restart().resume();
        other.stop().destroy();
        assertNull(nextActivity());
        // 按 Home 离开后回来
        screen.userLeaving().pause().stop().restart().resume();
        Intent lock = nextActivity();
        assertEquals(UnlockByPasswordActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("enter_locker", false));
        ActivityController<UnlockByPasswordActivity> lockScreen = Robolectric.buildActivity(UnlockByPasswordActivity.class, lock).setup();
        UnlockByPasswordActivity locker = lockScreen.get();
        type(locker.numericKeyboard, "1111");
        assertEquals(app().getString(R.string.password_error), locker.tipsText.getText().toString());
        // Back must not close the lock screen after a wrong PIN.
        locker.onBackPressed();
        assertFalse(locker.isFinishing());
        type(locker.numericKeyboard, "2580");
        // The right PIN finishes the lock screen and clears the static locked flag.
        assertTrue(locker.isFinishing());
        assertFalse(MyActivity.locked);

        // 图案方式打开图案锁屏
        app().getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("lock_method", "gesture").commit();
        PreferenceUtils.putString(app(), "gesture_password", "1478");
        lockScreen.pause().stop().destroy();
        screen.userLeaving().pause().stop().restart().resume();
        Intent gestureLock = nextActivity();
        assertEquals(UnlockByGestureActivity.class.getName(), gestureLock.getComponent().getClassName());
        ActivityController<UnlockByGestureActivity> gestureScreen = Robolectric.buildActivity(UnlockByGestureActivity.class, gestureLock).setup();
        UnlockByGestureActivity g = gestureScreen.get();
        // The pattern pad is the first child of verifyContainer.
        View pad = g.verifyContainer.getChildAt(0);
        draw(pad, "1236");
        assertEquals(1, g.gestureErrorCount);
        g.onBackPressed();
        assertFalse(g.isFinishing());
        // After the failed drawing, 2 s of looper time pass before the correct pattern is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        draw(pad, "1478");
        assertTrue(g.isFinishing());
        assertFalse(MyActivity.locked);
        // 按返回退出应用不上锁
        gestureScreen.pause().stop().destroy();
        // Leaving through finish, unlike Home, must not set the lock.
        screen.get().finish();
        screen.pause().stop().destroy();
        assertFalse(MyActivity.locked);
    }

    @Test
    public void patternSetupNeedsFourPointsAndTwoEqualDrawings() {
        GuideToAddGesturePasswordActivity guide = Robolectric.buildActivity(GuideToAddGesturePasswordActivity.class).setup().get();
        View pad = ((ViewGroup) guide.findViewById(R.id.gesture_container)).getChildAt(0);
        draw(pad, "123");
        // Three points are too few, and the hint asks for at least four.
        assertEquals(app().getString(R.string.link_at_least_four_points), guide.hintText.getText().toString());
        draw(pad, "1235");
        assertEquals(app().getString(R.string.draw_again), guide.hintText.getText().toString());
        draw(pad, "1236");
        // 1236 does not match the first drawing, 1235.
        assertEquals(app().getString(R.string.passwords_not_match), guide.hintText.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // After a mismatch the first drawing is kept, so drawing 1235 again saves it without a new
        // first drawing.
        draw(pad, "1235");
        assertEquals("1235", PreferenceUtils.getString(app(), "gesture_password", ""));
        assertFalse(PreferenceUtils.getBoolean(app(), "needSetPattern", true));
        assertTrue(guide.isFinishing());
    }

    /** 服务（每 500 ms 查一次）看到前台应用的使用事件后 2.5 s 内启动的服务，没有则为 null */
    static Intent awaitOverlay(String pkg) throws InterruptedException {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = app().getSystemService(UsageStatsManager.class);
        // A MOVE_TO_FOREGROUND event for the package, stamped with the current time, is what the
        // service reads from UsageStatsManager.
        shadowOf(usm).addEvent(pkg, now, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // This makes 25 sleeps of 100 ms, giving the 500 ms check about five chances to start an
        // overlay. The loop returns the first recorded service intent.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            Intent started = shadowOf(app()).getNextStartedService();
            if (started != null) return started;
        }
        return null;
    }

    @Test
    public void serviceLocksListedAppAndNumberOverlayUnlocksIt() throws Exception {
        setPinThroughSetup("1234");
        // All three packages are in the list. The input method and systemui entries are expected
        // to stay unlocked even so.
        PreferenceUtils.putString(app(), "lock_list", "[\"" + LOCKED_APP + "\",\"com.example.inputmethod\",\"com.android.systemui\"]");
        PreferenceUtils.putString(app(), "emailStr", "me@example.com");
        // Once an app is unlocked, it is not locked again for 60000 ms.
        AppPreferences.getInstance().putLong("lock_apart_milliseconds", 60000L);
        AppPreferences.getInstance().putBoolean("intrusionCaptureStatus", true); // 阈值未选：与入侵者界面同一默认
        ServiceController<AppLockerService> locker = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
        try {
            assertNull("不在列表中的应用不加锁", awaitOverlay("com.example.free"));
            assertNull("输入法不加锁", awaitOverlay("com.example.inputmethod"));
            assertNull("白名单不加锁", awaitOverlay("com.android.systemui"));
            Intent overlayIntent = awaitOverlay(LOCKED_APP);
            assertNotNull(overlayIntent);
            assertEquals(UnlockByPasswordService.class.getName(), overlayIntent.getComponent().getClassName());

            UnlockByPasswordService.start(app(), LOCKED_APP);
            ServiceController<UnlockByPasswordService> overlay = Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1);
            UnlockByPasswordService s = overlay.get();
            assertTrue(s.rootView.isAttachedToWindow() || s.rootView.getParent() != null);
            type(s.keyboard, "9");
            s.deleteView.performClick();
            // Typing 9 and then pressing delete leaves the input empty.
            assertEquals("", s.inputPassword);
            for (int i = 1; i <= 3; i++) {
                type(s.keyboard, "0000");
                assertEquals(app().getString(R.string.password_error), s.tipsText.getText().toString());
                assertEquals(i, s.wrongAttempts);
                // With no threshold chosen, photos start at the second failure: i = 1 gives 0
                // photos, i = 2 gives 1, i = 3 gives 2.
                assertEquals("达到阈值才拍照", i >= 2 ? i - 1 : 0, s.intruderPhotos.size());
            }
            // After three wrong PINs the forgot-password entry is visible.
            assertEquals(View.VISIBLE, s.forgotPasswordView.getVisibility());

            shadowOf(app()).clearStartedServices();
            type(s.keyboard, "1234");
            Intent unlocked = null;
            for (Intent b : shadowOf(app()).getBroadcastIntents()) {
                if ("action_unlock_success".equals(b.getAction())) unlocked = b;
            }
            assertNotNull(unlocked);
            assertEquals(LOCKED_APP, unlocked.getStringExtra("package_name"));
            // A correct PIN broadcasts the unlock and stops this overlay service.
            assertEquals(UnlockByPasswordService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
            overlay.destroy();
            idle();
            // The 600 ms sleep covers one 500 ms check, so the service has registered the unlock
            // before the app comes to the foreground again.
            Thread.sleep(600);
            shadowOf(app()).clearStartedServices();
            // The app returns well within the 60 s relock interval, so no overlay starts.
            assertNull("重新锁定时间内不再加锁", awaitOverlay(LOCKED_APP));

            String photos = AppPreferences.getInstance().getString("intruderPhotos", "");
            List<?> paths = new com.google.gson.Gson().fromJson(photos, List.class);
            // These are the two photos from the third and fourth failures in the loop above, and
            // the first file exists on disk.
            assertEquals(2, paths.size());
            assertTrue(new File((String) paths.get(0)).exists());

            // 更新加锁列表后该应用不再在列表中
            PreferenceUtils.putString(app(), "lock_list", "[\"com.example.other\"]");
            // The broadcast is sent to this package and makes the running service reload
            // lock_list.
            app().sendBroadcast(new Intent("action_update_unlock_list").setPackage(app().getPackageName()));
            idle();
            assertFalse(locker.get().lockList.contains(LOCKED_APP));
        } finally {
            locker.destroy();
        }
    }

    @Test
    public void patternOverlayChecksSavedGesture() throws Exception {
        app().getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putString("lock_method", "gesture").commit();
        PreferenceUtils.putString(app(), "gesture_password", "1236");
        PreferenceUtils.putString(app(), "lock_list", "[\"" + LOCKED_APP + "\"]");
        ServiceController<AppLockerService> locker = Robolectric.buildService(AppLockerService.class).create().startCommand(0, 1);
        Intent overlayIntent;
        try {
            overlayIntent = awaitOverlay(LOCKED_APP);
        } finally {
            // The service is destroyed before the assertions, so its polling cannot continue after
            // this block.
            locker.destroy();
        }
        assertEquals(UnlockByGestureService.class.getName(), overlayIntent.getComponent().getClassName());

        UnlockByGestureService.start(app(), LOCKED_APP);
        UnlockByGestureService s = Robolectric.buildService(UnlockByGestureService.class).create().startCommand(0, 1).get();
        draw(s.gestureView, "1478");
        assertEquals(app().getString(R.string.password_error), s.inputPrompt.getText().toString());
        // A wrong pattern shows the error and raises failCount to 1.
        assertEquals(1, s.failCount);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        draw(s.gestureView, "1236");
        Intent last = null;
        for (Intent b : shadowOf(app()).getBroadcastIntents()) last = b;
        assertEquals("action_unlock_success", last.getAction());
        assertEquals(LOCKED_APP, last.getStringExtra("package_name"));
        // The correct pattern broadcasts the unlock for the package and stops the gesture overlay.
        assertEquals(UnlockByGestureService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void intruderScreenListsAndClearsPhotos() throws Exception {
        File photo = new File(app().getFilesDir(), "p.jpg");
        assertTrue(photo.createNewFile());
        // intruderPhotos is a JSON array of file paths, here holding the one empty file.
        AppPreferences.getInstance().putString("intruderPhotos", "[\"" + photo.getPath() + "\"]");
        ActivityController<IntruderActivity> c = Robolectric.buildActivity(IntruderActivity.class).setup();
        IntruderActivity a = c.get();
        assertEquals(1, a.intruderAdapter.getItemCount());
        // With no threshold chosen, the screen shows the same default that the overlay uses.
        assertEquals("未选阈值时显示悬浮窗所用的默认", app().getString(R.string.intruder_dialog_options_nd), a.errorCountText.getText().toString());
        a.errorCountLayout.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The right action with confirmation clears every photo from the list.
        a.onRightClick(null);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals(0, a.intruderAdapter.getItemCount());
        // The permissions are granted so that the capture switch can turn on.
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.captureSwitch.performClick();
        c.pause();
        // The values are read back after pause: capture on, and the stored list now an empty JSON
        // array.
        assertTrue(AppPreferences.getInstance().getBoolean("intrusionCaptureStatus", false));
        assertEquals("[]", AppPreferences.getInstance().getString("intruderPhotos", ""));
        a.onRightClick(null);
        // Clearing an already empty list only shows the "nothing to clear" toast.
        assertEquals(app().getString(R.string.intruder_pic_clear_null_tips), ShadowToast.getTextOfLatestToast());

        // 大图：保存失败（文件还不是图片）后可再保存；保存到相册、删除
        java.util.ArrayList<String> list = new java.util.ArrayList<>(java.util.Collections.singletonList(photo.getPath()));
        Intent view = new Intent(app(), IntruderPictureBigPictureViewActivity.class)
                .putExtra("IntruderSelfiePhoto", photo.getPath()).putStringArrayListExtra("snapshotImageData", list);
        IntruderPictureBigPictureViewActivity big = Robolectric.buildActivity(IntruderPictureBigPictureViewActivity.class, view).setup().get();
        // With invalid image data disallowed, the empty file cannot be decoded, so the first save
        // must fail.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        big.saveLayout.performClick();
        // The save reports its result through a toast later, so this waits up to 300 rounds of 10
        // ms for the failure text.
        for (int i = 0; i < 300 && !app().getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(app().getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // A real 60×90 JPEG is written over the file so the second save can decode it.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(60, 90, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        big.saveLayout.performClick();
        awaitFinish(big);
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        // The pictures directory must hold exactly one saved image.
        assertEquals(1, pictures.list().length);
        assertEquals("保存到相册的照片仍在列表中", java.util.Collections.singletonList(photo.getPath()), shadowOf(big).getResultIntent().getStringArrayListExtra("respond"));
        big = Robolectric.buildActivity(IntruderPictureBigPictureViewActivity.class, view).setup().get();
        big.deleteLayout.performClick();
        // Deleting asks for confirmation, then removes the file and returns an empty list as the
        // result.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        awaitFinish(big);
        assertFalse(photo.exists());
        assertTrue(shadowOf(big).getResultIntent().getStringArrayListExtra("respond").isEmpty());
    }

    /** 进程被杀后系统重启粘性服务（没有经过 start()）：两个悬浮窗照常显示 */
    @Test
    public void overlaysShowAfterStickyRestart() {
        // Clearing appContext makes each service start the way it does when it was never given
        // state by start.
        UnlockByPasswordService.appContext = null;
        UnlockByGestureService.appContext = null;
        assertNotNull(Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1).get().rootView.getParent());
        assertNotNull(Robolectric.buildService(UnlockByGestureService.class).create().startCommand(0, 1).get().rootView.getParent());
    }

    static void awaitFinish(android.app.Activity a) throws InterruptedException {
        // This waits up to 300 rounds of 10 ms, idling the looper each round, for background work
        // to finish the activity.
        for (int i = 0; i < 300 && !a.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(a.isFinishing());
    }
}
