/*
 * Handles the gesture lock widget's results for an UnlockByGestureActivity by reading and changing
 * that activity's public fields directly. A match restores the safe data, records the unlock time
 * and closes the screen. Each mismatch may take an intruder photo, shakes the prompt and raises
 * two failure counters.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.locker.core.annotation.PermissionRequest;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.PreferenceUtils;
import app.locker.core.widget.GestureCheckListener;

public class GestureCallback implements GestureCheckListener.Listener {
    private final UnlockByGestureActivity activity;

    public GestureCallback(UnlockByGestureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnlockSuccess() {
        activity.gestureLockView.clearGesture(0L);
        activity.restoreSafeData();
        // Stores the unlock time under the same key that the activity's own onUnlockSuccess
        // writes.
        AppPreferences.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
        activity.overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
        activity.finish();
        MyActivity.locked = false;
    }

    @Override
    public void onInputChanged(String password) {
        // Each change to the drawn input gives a 20 ms pulse, but only when vibration is switched
        // on.
        if (activity.vibrationEnabled) {
            activity.vibrator.vibrate(20);
        }
    }

    @Override
    @PermissionRequest({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void checkedFail() {
        // The check runs before failedAttempts is incremented, so with maxErrorCount 1 the first
        // mismatch takes no photo and the second one does.
        if (activity.intrusionCaptureEnabled && activity.failedAttempts >= activity.maxErrorCount) {
            activity.cameraView.captureImage();
        }
        activity.gestureLockView.clearGesture(1300L);
        Animation shake = AnimationUtils.loadAnimation(activity.getContext(), R.anim.shake);
        activity.inputPromptText.startAnimation(shake);
        activity.failedAttempts++;
        activity.gestureErrorCount++;
        // 连续三次手势错误且已绑定邮箱时显示忘记密码入口
        if (activity.gestureErrorCount >= 3 && !PreferenceUtils.getString(activity.getContext(), "emailStr", "").isEmpty()) {
            activity.forgotPasswordText.setVisibility(View.VISIBLE);
        }
    }

}
