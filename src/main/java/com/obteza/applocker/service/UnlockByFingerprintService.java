/*
 * Shows a full-screen overlay that waits for a fingerprint and, on a match, unlocks the target app
 * the same way a correct password does. start stores the package name and entry type in static
 * fields before starting the service. onStartCommand builds the window and starts fingerprint
 * authentication only when no window exists yet. Failed matches can trigger an intruder photo, and
 * the buttons hand over to the password or gesture overlay or go home. Each exit path ends in
 * stopSelf, whose onDestroy cancels sensing, detaches the window and stops the camera.
 */
package com.obteza.applocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteza.applocker.R;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.util.ArrayList;
import java.util.List;

import app.locker.core.util.AppPreferences;
import app.locker.core.util.ImageSaver;
import app.locker.core.util.LogUtils;

/**
 * 功能描述：以悬浮窗方式显示指纹解锁界面，指纹匹配后与输入正确密码一样解锁
 */
public class UnlockByFingerprintService extends Service implements View.OnClickListener {

    /** 从数字密码悬浮窗进入 */
    public static final int FROM_PASSWORD = 0;
    /** 从图案密码悬浮窗进入 */
    public static final int FROM_GESTURE = 1;

    /**
     * Passed through a static field because the service is started with a bare intent carrying no
     * extras; the value used at unlock time is whatever start stored last.
     */
    public static String lockPackageName = "";
    /**
     * Read when the window is built to pick the button label, and again on click to pick which
     * overlay to return to.
     */
    public static int fromType = FROM_PASSWORD;

    public WindowManager windowManager;
    public View rootView;
    public TextView tipsText, passwordText, cancelText;
    /**
     * Kept so onDestroy can stop the sensor listening once the overlay goes away.
     */
    public CancellationSignal cancellationSignal;
    // 指纹不匹配次数：超过 maxErrorPosition（选项下标，下标 i 即输错 i+1 次）时拍下 intruder photos
    public int failCount = 0;
    /**
     * Loaded from maximumErrorPosition only when intruder capture is on; otherwise it stays 0 and
     * is never consulted, because cameraView is null.
     */
    public int maxErrorPosition;
    // 入侵者抓拍：未开启时为 null
    public CameraView cameraView;

    /**
     * 启动指纹解锁服务
     *
     * @param packageName 加锁应用的包名
     * @param type        0 数字密码，1 图案密码（“使用密码”返回的悬浮窗）
     */
    public static void start(Context context, String packageName, int type) {
        lockPackageName = packageName;
        fromType = type;
        context.startService(new Intent(context, UnlockByFingerprintService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the overlay is shown only updates the static fields; it adds no
        // second window and no second authentication.
        if (rootView == null) {
            showFingerprintView();
            startAuthenticate();
        }
        // Not sticky, so the system does not recreate the overlay after killing the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        // getParent is checked so removeView is only called on a view that was actually added to
        // the window manager.
        if (rootView != null && rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
        if (cameraView != null) {
            cameraView.stop();
        }
        super.onDestroy();
    }

    private void showFingerprintView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        rootView = LayoutInflater.from(this).inflate(R.layout.service_unlock_by_fingerprint, null);
        tipsText = rootView.findViewById(R.id.tv_fingerprint_tips);
        passwordText = rootView.findViewById(R.id.tv_fingerprint_use_password);
        cancelText = rootView.findViewById(R.id.tv_fingerprint_cancel);
        // The label depends on fromType, so start must have set it before this runs.
        passwordText.setText(fromType == FROM_GESTURE ? R.string.fingerprint_use_gesture : R.string.fingerprint_use_password);
        passwordText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // The camera view is only looked up and started when intrusion capture is enabled, leaving
        // cameraView null otherwise so the mismatch handler skips capture.
        if (AppPreferences.getInstance().getBoolean("intrusionCaptureStatus", false)) {
            cameraView = rootView.findViewById(R.id.cv_unlock_fingerprint_camera);
            startIntruderCapture();
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Overlays from apps need TYPE_APPLICATION_OVERLAY from Android O on; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The overlay never takes key focus, so it gets touches on its own views but not key
        // events; FLAG_LAYOUT_NO_LIMITS lets it extend past the screen decorations.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.addView(rootView, params);
    }

    /**
     * 入侵者抓拍
     */
    private void startIntruderCapture() {
        // Stored as an option index, so the default 1 means capture starts on the second mismatch.
        maxErrorPosition = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);
        cameraView.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onEvent(CameraKitEvent cameraKitEvent) {
            }

            @Override
            public void onError(CameraKitError cameraKitError) {
            }

            @Override
            public void onImage(CameraKitImage cameraKitImage) {
                // Runs after captureImage delivers the bitmap; the path of the saved file is what
                // gets recorded.
                String photoPath = ImageSaver.save(getApplicationContext(), cameraKitImage.getBitmap());
                // 每拍一张即读出列表、追加并保存：与本服务交替出现的密码悬浮窗各自在启动时读、关闭时存
                String intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");
                List<String> intruderPhotos = TextUtils.isEmpty(intruderPhotosJson) ? new ArrayList<>()
                        : new Gson().fromJson(intruderPhotosJson, new TypeToken<List<String>>() {}.getType());
                intruderPhotos.add(photoPath);
                AppPreferences.getInstance().putString("intruderPhotos", new Gson().toJson(intruderPhotos));
                LogUtils.log("入侵者抓拍", "图片缓存路径：" + photoPath);
            }

            @Override
            public void onVideo(CameraKitVideo cameraKitVideo) {
            }
        });
        // Started together with the overlay so a picture can be taken as soon as the threshold is
        // passed.
        cameraView.start();
    }

    private void startAuthenticate() {
        cancellationSignal = new CancellationSignal();
        // No crypto object, flags 0 and no handler: only the match result matters, and the
        // callbacks below drive the overlay.
        FingerprintManagerCompat.from(this).authenticate(null, 0, cancellationSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        onUnlockSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // With the default index 1, the first mismatch gives failCount 1 and no
                        // photo, and the second gives 2 > 1 and a photo. Every later mismatch also
                        // takes a photo, since the count is never reset.
                        failCount++;
                        if (cameraView != null && failCount > maxErrorPosition) {
                            cameraView.captureImage();
                        }
                        tipsText.setText(R.string.fingerprints_do_not_match);
                        tipsText.setTextColor(Color.RED);
                    }

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        // The error text replaces the tip but keeps whatever colour an earlier
                        // mismatch set.
                        tipsText.setText(errString);
                    }
                }, null);
    }

    /** 指纹匹配：与输入正确密码一样发送解锁广播并关闭悬浮窗 */
    private void onUnlockSuccess() {
        // Uses the same action and package_name extra as a correct password; setPackage limits
        // delivery to receivers in this app.
        Intent intent = new Intent("action_unlock_success");
        intent.setPackage(getPackageName());
        intent.putExtra("package_name", lockPackageName);
        sendBroadcast(intent);
        LogUtils.log("解锁成功", "lockName = " + lockPackageName);
        AppPreferences.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
        // Stopping runs onDestroy, which cancels the sensor and removes the overlay.
        stopSelf();
    }

    @Override
    public void onClick(View v) {
        if (v == passwordText) {
            // 改用密码：回到进入前的悬浮窗
            if (fromType == FROM_GESTURE) {
                // The other overlay is requested before this service stops below, so its window is
                // asked for before this one is removed.
                UnlockByGestureService.start(getApplicationContext(), lockPackageName);
            } else {
                UnlockByPasswordService.start(getApplicationContext(), lockPackageName);
            }
        } else if (v == cancelText) {
            // Cancel sends the user to the home screen instead of into the locked app;
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
        // Any click on either button ends this overlay.
        stopSelf();
    }
}
