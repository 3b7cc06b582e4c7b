/*
 * Shows a lock screen that unlocks with a drawn gesture or a biometric prompt, and can photograph
 * whoever keeps failing. initView finds the views, reads the capture and vibration settings, and
 * may open the biometric prompt at once. initData then sets up a GestureLockManager whose results
 * go to GestureCallback. Both unlock paths clear MyActivity.locked, call restoreSafeData and
 * finish the activity. The gesture and biometric failure handlers share failedAttempts. Intruder
 * photo paths collect in memory and are saved as JSON on each pause while the camera exists.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Vibrator;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.biometric.BiometricPrompt;

import com.google.gson.Gson;
import com.wonderkiln.camerakit.CameraView;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.service.AppLockerService;
import com.obteza.applocker.ui.fragment.FingerprintDialogFragment;

import app.locker.core.annotation.PermissionRequest;
import app.locker.core.ui.dialog.FingerprintLoginDialog;
import app.locker.core.ui.dialog.MessageDialog2;
import app.locker.core.ui.presenter.GesturePresenter;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.FingerprintUtils;
import app.locker.core.util.ImageSaver;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;
import app.locker.core.widget.GestureLockManager;
import com.google.gson.reflect.TypeToken;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 手势解锁
 */
public class UnlockByGestureActivity extends MyActivity implements View.OnClickListener, GesturePresenter.FingerprintCallback {
    /**
     * Alias under which createFingerprintKey stores the AES key in the Android keystore and
     * createFingerprintCipher reads it back.
     */
    public static final String keyAlias = "default_key"; // 加密密钥别名
    /**
     * Counts gesture mismatches only, and GestureCallback shows the forgot-password link once it
     * reaches 3.
     */
    public int gestureErrorCount = 0; //手势错误次数
    public Vibrator vibrator; // 震动器

    /* 界面 开始 */
    public AppCompatTextView inputPromptText;
    /**
     * 指纹 ---- 开始
     */
    public LinearLayout fingerprintClickView; // 指纹认证界面
    public AppCompatTextView fingerprintPasswordText;
    public FingerprintLoginDialog fingerprintDialog; // 指纹登录弹窗
    public AppCompatImageView fingerprintImage;
    public MessageDialog2 messageDialog;
    /* 指纹 结束 */
    public FrameLayout verifyContainer;
    public AppCompatTextView forgotPasswordText;
    /* 界面 结束 */

    /* 入侵抓拍 开始 */
    public CameraView cameraView;
    public String packageName = "";

    // 入侵拍照
    public final int maxAttempts = 4;
    /**
     * Shared failure counter. GestureCallback raises it on every gesture mismatch, while the
     * biometric prompt raises it only until it equals maxErrorCount. Both handlers compare it with
     * maxErrorCount before deciding to take a photo.
     */
    public int failedAttempts = 0; // 失败次数
    public String intruderPhotosJson;
    public boolean intrusionCaptureEnabled; //入侵抓拍启用状态
    public int maxErrorCount; //入侵者最大失败次数
    /**
     * Loaded from the "intruderPhotos" preference in initIntruderCapture. Each captured image adds
     * to it, and onPause writes it back.
     */
    public List<String> intruderPhotoPaths = new ArrayList<>(); // 入侵者照片的缓存路径列表
    public Gson gson;
    /* 入侵抓拍 结束 */
    public boolean vibrationEnabled;
    public GestureLockManager gestureLockView;
    public GesturePresenter gesturePresenter;

    /**
     * Assigned only in createFingerprintKey, so createFingerprintCipher needs that method to have
     * run first.
     */
    public KeyStore keyStore;

    /**
     * When current_mode is 1, swaps the current safe-box and note strings with the pair held under
     * "privacy_mode_temp_str", then sets the mode to 0. For example, a stored pair ["A","B"] with
     * current values "X" and "Y" becomes ["X","Y"], and the current values become "A" and "B".
     * With no stored pair, the current values become empty strings.
     */
    void restoreSafeData() {
        // 解锁后将复原的安全箱数据文件以及隐私模式标记复原
        if (PreferenceUtils.getInt(getContext(), "current_mode", 0) == 1) {
            String normalSafeBean = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
            String normalNoteListStr = PreferenceUtils.getString(getContext(), "noteListStr", "");
            String privacyTempStr = PreferenceUtils.getString(getContext(), "privacy_mode_temp_str", "");
            String savedSafeBeanStr = "";
            String savedNoteListStr = "";
            if (gson == null) {
                gson = new Gson();
            }
            List<String> strings;
            if (!privacyTempStr.equals("")) {
                strings = gson.fromJson(privacyTempStr, new TypeToken<List<String>>() {}.getType());
            } else {
                strings = new ArrayList<>();
            }
            // A non-empty stored list must hold at least two entries, because index 1 is read
            // without a check.
            if (strings.size() != 0) {
                savedSafeBeanStr = strings.get(0);
                savedNoteListStr = strings.get(1);
                // Cleared so the same list can carry the outgoing pair in the same two positions.
                strings.clear();
            }
            strings.add(normalSafeBean);
            strings.add(normalNoteListStr);
            PreferenceUtils.putString(getContext(), "privacy_mode_temp_str", gson.toJson(strings));
            PreferenceUtils.putString(getContext(), "safe_bean_str", savedSafeBeanStr);
            PreferenceUtils.putString(getContext(), "noteListStr", savedNoteListStr);

            PreferenceUtils.putInt(getContext(), "current_mode", 0);

        }
    }


    /**
     * Returns true only on API 23 or later when FingerprintUtils reports the sensor usable. Every
     * false result also shows a toast giving the reason.
     */
    private boolean checkFingerprintAvailable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //版本不低于23，即判断是否有指纹模块
            if (FingerprintUtils.isAvailable(getContext())) {
                Log.e("checkIsFinger", "有指纹模块");
                return true;
            } else {
                Log.e("checkIsFinger", "没有录入指纹");
                String message = "识别功能不可用,没有指纹识别功能或者未录入指纹~";
                toast(message);
                return false;
            }
        } else {
            String message = "设备系统版本太低不支持指纹识别";
            Log.e("checkIsFinger", message);
            toast(message);
            return false;
        }
    }




    /**
     * The "openFingerprint" switch defaults to on. When it is off the fingerprint entry is hidden;
     * otherwise the biometric prompt opens at once if fingerprints are available. The vibration
     * setting is read in both cases.
     */
    private void initFingerprintLock() {
        if (!PreferenceUtils.getBoolean(getContext(), "openFingerprint", true)) {
            fingerprintClickView.setVisibility(View.GONE);
        }
        else if (checkFingerprintAvailable()) {
            showBiometricPrompt(getContext());
        }
        vibrationEnabled = PreferenceUtils.getBoolean(getContext(), "openVibration", false);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void createFingerprintCipher() {
        try {
            // 获取密钥
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias, null);
            // The transformation matches the CBC block mode and PKCS7 padding the key was
            // generated with, and the key was only allowed those settings.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            // 显示指纹验证对话框
            showFingerprintDialog(cipher);
        } catch (Exception e) {
            // Keystore and cipher errors are rethrown as unchecked exceptions, so any failure here
            // ends the caller's flow.
            throw new RuntimeException(e);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void createFingerprintKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null initializes the Android keystore, which has no stream to read
            // from.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key allows encryption and decryption with CBC and PKCS7, and
            // setUserAuthenticationRequired(true) ties each use of it to user authentication.
            KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();

            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void initIntruderCapture() {
        // With the default of 1, cameraView.captureImage() is reached only after at least one failure has
        // been counted.
        maxErrorCount = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);
        intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");
        // 创建 Gson 对象
        gson = new Gson();
        // An empty preference keeps the empty list from the field initializer.
        if (!TextUtils.isEmpty(intruderPhotosJson)) {
            intruderPhotoPaths = gson.fromJson(intruderPhotosJson, new TypeToken<List<String>>() {
            }.getType());
        }
        // Only onImage does any work; camera errors, generic events and videos are ignored.
        this.cameraView.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onError(CameraKitError cameraKitError) {

            }

            @Override
            public void onEvent(CameraKitEvent cameraKitEvent) {

            }

            @Override
            public void onVideo(CameraKitVideo cameraKitVideo) {

            }

            @Override
            public void onImage(CameraKitImage cameraKitPhoto) {
                Bitmap bitmap = cameraKitPhoto.getBitmap();
                // Each photo's saved path is kept only in memory until onPause serializes the list
                // into the preference.
                String photoPath = ImageSaver.save(getContext(), bitmap);
                intruderPhotoPaths.add(photoPath);
                LogUtils.log("入侵者抓拍", "图片缓存路径：" + photoPath);
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            packageName = getIntent().getStringExtra("package_name");
            if (!TextUtils.isEmpty(packageName)) {
                setPackageNameExtra(packageName);
            }
            LogUtils.log("initData", "packageName = " + getPackageNameExtra());
        }
        // Needs inputPromptText and verifyContainer from initView. The stored "gesture_password"
        // is handed to the manager, and its results go to a GestureCallback bound to this
        // activity.
        this.gestureLockView = new GestureLockManager(this, true, PreferenceUtils.getString(this, "gesture_password", ""), new GestureCallback(this), inputPromptText);
        this.gestureLockView.setParentView(verifyContainer);
        forgotPasswordText.setOnClickListener(view -> ForgotPasswordActivity.start(getContext()));

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_unlock_by_gesture;
    }

    @Override
    public void initView() {
        // The views must be found before initIntruderCapture and initFingerprintLock run, since
        // both use them.
        vibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        inputPromptText = findViewById(R.id.tv_input_prompt);
        fingerprintClickView = findViewById(R.id.ll_click_view);
        fingerprintPasswordText = findViewById(R.id.tv_fingerprint_password);
        fingerprintImage = findViewById(R.id.img_fingerprint_password);
        verifyContainer = findViewById(R.id.fl_verify_identity_gesture_container);
        forgotPasswordText = findViewById(R.id.tv_password_forgot);
        setOnClickListener(fingerprintClickView);
        gesturePresenter = new GesturePresenter(this, this); // 指纹出错弹窗确认后用它重新识别

        // The camera view is looked up only when capture is on, so otherwise cameraView stays
        // null. onPause and onResume test for null, and the capture calls are guarded by this
        // flag.
        intrusionCaptureEnabled = AppPreferences.getInstance().getBoolean("intrusionCaptureStatus", false);
        if (intrusionCaptureEnabled) {
            this.cameraView = findViewById(R.id.camera);
            initIntruderCapture();
        }

        initFingerprintLock();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so pressing back never finishes this screen.
        Log.d("TAG", "禁止验证时返回");
    }

    @Override
    public void onClick(View view) {
        if (view == this.fingerprintClickView) {
            if (checkFingerprintAvailable()) {
                showBiometricPrompt(getContext());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back and media-close keys before the default handling sees
        // them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // 关闭摄像头以释放资源
        if (this.cameraView != null) {
            this.cameraView.stop();
            // gson is set here because cameraView is assigned only alongside initIntruderCapture,
            // which creates it. Saving on every pause keeps the photos taken so far if the
            // activity is later destroyed.
            String intruderPhotosJson = gson.toJson(intruderPhotoPaths);
            AppPreferences.getInstance().putString("intruderPhotos", intruderPhotosJson);
        }
        super.onPause();
        // Stops any vibration still running from an earlier attempt.
        vibrator.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动摄像头
        if (this.cameraView != null) {
            this.cameraView.start();
        }
    }

    public String getPackageNameExtra() {
        return packageName;
    }


    public static void launch(Context context, String packageName) {
        Intent intent = new Intent(context, UnlockByGestureActivity.class);
        // NEW_TASK is needed when the caller's context is not an activity, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    public static void launchPasswordSetup(Context context) {
        Intent intent = new Intent(context, UnlockByPasswordActivity.class);
        intent.putExtra("needSetPattern", true);
        context.startActivity(intent);
    }

    /**
     * Changes the message only while the dialog is showing; otherwise the message is dropped.
     */
    private void updateFingerprintDialog(String message) {
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.setMessage(message);
        }
    }

    private void showFingerprintDialog(Cipher cipher) {
        FingerprintDialogFragment dialogFragment = new FingerprintDialogFragment();
        dialogFragment.setCipher(cipher);
        // A fingerprint match goes through onUnlockSuccess. A failure may take a photo but, unlike
        // the gesture and biometric paths, leaves failedAttempts unchanged.
        dialogFragment.setListener(new FingerprintDialogFragment.Listener() {
            @Override
            public void onSuccess() {
                onUnlockSuccess();
            }

            @Override
            public void onFailed() {
                if (intrusionCaptureEnabled && failedAttempts >= maxErrorCount) {
                    cameraView.captureImage();
                }
            }
        });
        dialogFragment.show(getFragmentManager(), "fingerprint");
    }


    @Override
    public void onFingerprintSucceeded(String value) {
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationSucceeded-> value:" + value);
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        //  提示振动
        vibrator.vibrate(20);
        // Does the same unlock steps as onUnlockSuccess, except that it neither records the unlock
        // time nor sets AppLockerService.enabled, and it closes with a slide-down animation.
        restoreSafeData();
        MyActivity.locked = false;
        finish();
        overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
    }

    @Override
    @PermissionRequest({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void onFingerprintFailed() {
        // Takes a photo only when the counter has already reached maxErrorCount, since this method
        // never increments it.
        if (intrusionCaptureEnabled && failedAttempts >= maxErrorCount) {
            cameraView.captureImage();
            Log.i("initData", "UpdateAndJudgment: " + intrusionCaptureEnabled);
        }
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationFail");
        updateFingerprintDialog(getString(R.string.fingerprints_do_not_match));
    }

    @Override
    public void onFingerprintError(int errorCode, CharSequence errString) {
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationSucceeded-> errString:" + errString.toString());
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        // The error dialog's confirm button restarts fingerprint recognition through
        // gesturePresenter.
        showErrorDialog(errString.toString());

    }

    @Override
    public void onFingerprintHelp(int helpCode, CharSequence helpString) {
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationHelp-> helpString:" + helpString);
        updateFingerprintDialog(helpString.toString());
    }

    /**
     * Used by the biometric prompt and the fingerprint dialog. It records the unlock time,
     * re-enables AppLockerService and clears the lock before finishing.
     */
    public void onUnlockSuccess() {
        AppPreferences.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
        AppLockerService.enabled = true;
        restoreSafeData();

        MyActivity.locked = false;
        finish();
    }

    public void setPackageNameExtra(String packageName) {
        this.packageName = packageName;

    }

    private void showBiometricPrompt(Context context) {
        // BiometricPrompt requires a negative button when no device-credential fallback is
        // allowed.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.please_verify_fingerprint))
                .setNegativeButtonText(getString(R.string.common_cancel))
                .build();

        final BiometricPrompt biometricPrompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Errors, including the user pressing the cancel button, are only shown as a
                // toast, and the gesture view stays usable.
                toast(errString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                toast("认证成功");
                onUnlockSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                toast("认证失败");
                if (intrusionCaptureEnabled) {
                    // The counter stops at maxErrorCount, and every failure after that reaches
                    // cameraView.captureImage(). With the default of 1, the first failure raises the counter
                    // to 1 and the second failure reaches cameraView.captureImage().
                    if (failedAttempts >= maxErrorCount) {
                        cameraView.captureImage();
                    } else {
                        failedAttempts++;
                    }
                }
            }
        });

        biometricPrompt.authenticate(promptInfo);
    }

    private void showErrorDialog(CharSequence errString) {
        // A single dialog is reused across errors, and its message and confirm listener are
        // replaced on each call.
        if (messageDialog == null) {
            messageDialog = new MessageDialog2(getActivity());
        }
        messageDialog.setMessage(errString.toString());
        messageDialog.setAutoDismiss(true);
        messageDialog.setListener(new MessageDialog2.OnConfirmListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onConfirm(View v) {
                gesturePresenter.authenticate();
            }

        });
        messageDialog.show();
    }
}
