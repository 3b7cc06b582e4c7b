/*
 * Reacts to the gesture pad's three callbacks for the overlay owned by the given
 * UnlockByGestureService, reading and changing that service's state only through its static
 * accessors. Each input change and each result gives a 30 ms vibration when the service has
 * vibration on. A failed check may take an intruder photo, shakes the prompt, counts the failure
 * and can reveal the forgot-password link. A success broadcasts the unlocked package, records the
 * unlock time, removes the overlay and stops the service.
 */
package com.obteza.applocker.service;

import android.Manifest;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.wonderkiln.camerakit.CameraView;
import com.obteza.applocker.R;

import app.locker.core.annotation.PermissionRequest;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;
import app.locker.core.widget.GestureCheckListener;

/**
 * 手势解锁 监听
 */
public class GestureUnlockListener implements GestureCheckListener.Listener {

    /**
     * Set once; the service creates this listener at the end of its initViews, after the prompt,
     * pad container and optional camera it reads have been assigned.
     */
    public final UnlockByGestureService service;

    public GestureUnlockListener(UnlockByGestureService service) {
        this.service = service;
    }

    @Override
    public void onInputChanged(String inputCode) {
        if (UnlockByGestureService.isVibrationEnabled(service)) {
            Vibrator vibrator = UnlockByGestureService.getVibrator(service);
            vibrator.vibrate(30);
        }
    }

    @PermissionRequest({
            Manifest.permission.CAMERA,//相机使用
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写存储
    })
    @Override
    public void checkedFail() {// 被 AOP 修饰，做权限检查
        if (UnlockByGestureService.isVibrationEnabled(service)) {
            Vibrator vibrator = UnlockByGestureService.getVibrator(service);
            vibrator.vibrate(30);
        }

        if (UnlockByGestureService.isIntrusionCaptureEnabled(service)) {// 入侵者拍摄
            // errorCount is compared before this failure is added to it, so with the default
            // position of 1 the first failure (count 0) takes no photo and the second (count 1)
            // does; cameraView is only assigned when capture is enabled, which the outer check
            // guarantees.
            if (UnlockByGestureService.getErrorCount(service) >= UnlockByGestureService.getMaxErrorPosition(service)) {
                CameraView cameraView = UnlockByGestureService.getCameraView(service);
                cameraView.captureImage();// 点击抓拍
            }
        }

        UnlockByGestureService.getGestureView(service).clearGesture(1300);
        Animation shakeAnimation = AnimationUtils.loadAnimation(UnlockByGestureService.appContext, R.anim.shake);
        UnlockByGestureService.getInputPrompt(service).startAnimation(shakeAnimation);
        // Both counters rise on every failure: errorCount drives the intruder photo above,
        // failCount the forgot-password link below.
        UnlockByGestureService.incrementErrorCount(service);
        UnlockByGestureService.incrementFailCount(service);
        // From the third failure on, the link is shown, but only when an email address was saved
        // under "emailStr"; with an empty stored value the link is left as the layout set it.
        if (UnlockByGestureService.getFailCount(service) >= 3) {
            String email = PreferenceUtils.getString(UnlockByGestureService.appContext, "emailStr", "");
            if (!email.isEmpty()) {
                UnlockByGestureService.getForgotPasswordText(service).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onUnlockSuccess() {
        if (UnlockByGestureService.isVibrationEnabled(service)) {
            Vibrator vibrator = UnlockByGestureService.getVibrator(service);
            vibrator.vibrate(30);
        }
        UnlockByGestureService.getGestureView(service).clearGesture(0);

        // Read from the static field written by start(), so the broadcast names the package most
        // recently passed to start.
        String packageName = UnlockByGestureService.getTargetPackageName();
        final Intent intent = new Intent();
        intent.setAction("action_unlock_success");
        intent.setPackage(service.getPackageName());
        intent.putExtra("package_name", packageName);
        service.sendBroadcast(intent);
        LogUtils.info("inputFinish", "packageName = " + packageName);

        // Stores the unlock moment in epoch milliseconds under "lock_curr_milliseconds".
        AppPreferences.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());

        // The service's onDestroy does not remove rootView, so the overlay is taken out of the
        // window manager here before the service is stopped.
        UnlockByGestureService.getWindowManager(service).removeView(UnlockByGestureService.getRootView(service));
        // 关闭 图案解锁 service
        service.stopService(new Intent(service.getApplicationContext(),
                UnlockByGestureService.class));
    }
}
