/*
 * A four-digit PIN screen with three modes: unlocking, two-step setup of the main PIN, and
 * two-step setup of a separate privacy PIN. A device fingerprint check and an optional intruder
 * camera sit beside the keypad. The static start methods choose the mode through intent extras or
 * preferences. initData and initView read those extras, bind the views and, when enabled, the
 * camera; loadSettings runs on every onStart and applies the stored settings. Each key press goes
 * through onNumberClick to handlePasswordInput, which works on the shared inputPassword, setupStep
 * and error counters. switchMode swaps the stored data of the normal and privacy spaces, and
 * onPause persists the intruder photo paths.
 */
package com.obteza.applocker.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.biometric.BiometricPrompt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.adsa.GDTUtils;
import com.wonderkiln.camerakit.CameraView;
import com.obteza.applocker.R;
import com.obteza.applocker.aop.PermissionsAspect;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.service.AppLockerService;
import com.obteza.applocker.ui.fragment.FingerprintDialogFragment;
import com.obteza.applocker.widget.NumericKeyboard;

import app.locker.core.annotation.PermissionRequest;
import app.locker.shared.ui.activity.AjcClosure;
import app.locker.core.ui.dialog.FingerprintLoginDialog;
import app.locker.core.ui.dialog.MessageDialog2;
import app.locker.core.ui.presenter.GesturePresenter;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.FingerprintUtils;
import app.locker.core.util.ImageSaver;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 描    述：应用程序解锁密码
 */
public class UnlockByPasswordActivity extends MyActivity implements
        View.OnClickListener,
        NumericKeyboard.NumberClickListener,
        GesturePresenter.FingerprintCallback {
    /**
     * Alias of the AES key in the Android keystore; createFingerprintKey stores the key under it
     * and initEncryptCipher reads it back, so both must use the same alias.
     */
    public static final String DEFAULT_KEY = "default_key";
    // 密码长度
    public final int passwordLength = 4;
    // 输入的密码
    public String inputPassword = "";
    // 是否需要设置密码
    public boolean needSetPassword = false;
    // 设置密码步骤
    public int setupStep = 0;
    // 第一次输入的密码
    public String numberPassword = "";
    // 是否开启隐私空间
    public Boolean privacyMode = false;
    // 隐私空间密码
    public String privacyModePassword = "";
    // 保存第一次输入的隐私密码用于二次确认
    public String privacyPasswordFirst = "";
    // 是否显示错误提示
    public boolean errorShown = false;
    // 是否打开震动
    public boolean vibrationEnabled;
    // 忘记密码
    public AppCompatTextView forgotPasswordText;
    // 提示语
    public AppCompatTextView tipsText;
    // 密码输入点布局
    public LinearLayout passwordDotsLayout;
    // 第一个点
    public AppCompatImageView firstDot;
    // 第二个点
    public AppCompatImageView secondDot;
    // 第三个点
    public AppCompatImageView thirdDot;
    // 第四个点
    public AppCompatImageView fourthDot;
    // 删除按钮
    public AppCompatImageView deleteButton;
    // 密码键盘
    public NumericKeyboard numericKeyboard;
    // 布局
    public LinearLayout fingerprintLayout;
    // 震动
    public Vibrator vibrator;
    // 包名
    public String lockedPackageName = "";
    // 是否是进入应用锁
    public boolean enterLocker;
    // 是否进入隐私
    public boolean enterPrivacy;
    //指纹
    public FingerprintLoginDialog fingerprintDialog;
    /**
     * Stays null until createFingerprintKey assigns it; initEncryptCipher dereferences it, so the
     * key must be created first.
     */
    public KeyStore keyStore;
    /*** 消息对话框 */
    public MessageDialog2 messageDialog;
    /*** 指纹识别管理器 */
    public GesturePresenter fingerprintManager;
    //是否开启入侵者拍照
    public boolean intruderCaptureEnabled;
    //相机预览
    public CameraView cameraView;
    //输错次数
    public int errorCount = 0;
    //输错的次数
    public int consecutiveErrorCount = 0;
    //输错几次开始拍照的次数
    public int maxErrorCount = 0;
    //入侵者拍摄的照片列表
    public List<String> intruderPhotoPaths = new ArrayList<>();
    //gson
    public Gson gson;
    //需要跳转到隐私密码的标志
    public boolean privacyPasswordFlag;
    //入侵者照片列表的json
    public String intruderPhotosJson;
    //权限注解的缓存
    public static Annotation permissionAnnotation;

    /**
     * 判断手机是否可用指纹识别
     */
    private boolean checkFingerprintAvailable() {
        /*** 如果当前 Android 版本不支持指纹识别，则直接返回 */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the check logs, tells the user and returns false, so neither caller
            // shows the biometric prompt.
            Log.e("checkIsFinger", "设备系统版本太低不支持指纹识别");
            toast("设备系统版本太低不支持指纹识别");
            return false;
        }
        // When the helper reports no usable fingerprint, for example none enrolled, the user gets
        // a toast and the caller again skips the prompt.
        if (!FingerprintUtils.isAvailable(getContext())) {
            Log.e("checkIsFinger", "没有录入指纹");
            toast("识别功能不可用,没有指纹识别功能或者未录入指纹~");
            return false;
        }
        // Reached only when both checks above pass.
        Log.e("checkIsFinger", "有指纹模块");
        return true;
    }

    //设置读取保存的数据
    private void loadSettings() {
        // Defaults to true, so a device with no stored value opens in setup mode;
        // startPasswordSetup writes true, and a completed setup or the back key writes false.
        needSetPassword = PreferenceUtils.getBoolean(getContext(), "needSetPassword", true);
        privacyMode = PreferenceUtils.getBoolean(getContext(), "privacy_mode", false);
        if (privacyMode) {
            // The privacy PIN is loaded only while privacy mode is on; otherwise it stays empty
            // and can never equal a four-digit entry.
            privacyModePassword = PreferenceUtils.getString(getContext(), "privacy_mode_password", "");
        }
        // Uses the same key that startPrivacyPasswordSetup puts into the intent, and reads it
        // through the inherited getBoolean.
        privacyPasswordFlag = getBoolean("privacy_password_flag");
        // Picks one of the three modes. Setup hides the fingerprint row and the forgot link.
        // Privacy setup also loads the real PIN, so handlePasswordInput can reject a privacy PIN
        // equal to it. Plain unlock loads the PIN to compare against.
        if (needSetPassword) {
            fingerprintLayout.setVisibility(View.GONE);
            forgotPasswordText.setVisibility(View.GONE);
            tipsText.setText(R.string.new_password_enter);
        } else if (privacyPasswordFlag) {
            fingerprintLayout.setVisibility(View.GONE);
            tipsText.setText(R.string.privacy_enter_privacy_password);
            numberPassword = PreferenceUtils.getString(getContext(), "number_password", "");
        } else {
            numberPassword = PreferenceUtils.getString(getContext(), "number_password", "");
        }
        // The fingerprint row is hidden when entering the privacy space or when openFingerprint is
        // off (default on). Otherwise the prompt opens by itself, but only in unlock mode.
        if (enterPrivacy || !PreferenceUtils.getBoolean(getContext(), "openFingerprint", true)) {
            fingerprintLayout.setVisibility(View.GONE);
        } else {
            //判断手机是否可用指纹识别（设置密码时不弹出）
            if (!needSetPassword && !privacyPasswordFlag) {
                // Because this runs from onStart, the prompt reappears each time the screen
                // returns to the foreground.
                if (checkFingerprintAvailable()) {
                    showBiometricPrompt(getContext());
                }
            }
        }
        //读取震动
        vibrationEnabled = PreferenceUtils.getBoolean(getContext(), "openVibration", false);
        //如果开启了入侵者
        if (intruderCaptureEnabled) {
            //如果保存入侵者抓拍的图片不为空
            intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");
            // The stored JSON array replaces the list only when it is non-empty. For example, a
            // stored one-path array gives a one-element list; an empty value keeps the current
            // list. This repeats the work of initIntruderCapture, so the list and threshold are
            // refreshed on every start.
            if (!TextUtils.isEmpty(intruderPhotosJson)) {
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                intruderPhotoPaths = gson.fromJson(intruderPhotosJson, listType);
            }
            //获取设置里输错几次开始抓拍
            maxErrorCount = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);
        }
    }

    /**
     * Fetches the keystore key, builds an AES/CBC/PKCS7 cipher in encrypt mode and passes it to
     * the fingerprint dialog through setCipher. The key was generated with user authentication
     * required. Any failure, including a null keyStore, is rethrown unchecked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initEncryptCipher() {
        try {
            SecretKey key =
                    (SecretKey) keyStore.getKey(DEFAULT_KEY, null);
            //对数据进行加密
            //CBC加密模式，PKCS7填充方式
            Cipher cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // A fresh cipher in encrypt mode with no IV argument lets the provider generate the
            // IV.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerprintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the Android keystore and generates an AES key under DEFAULT_KEY that allows encryption
     * and decryption, CBC blocks and PKCS7 padding, and needs user authentication before use.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void createFingerprintKey() {
        try {
            //注意此处使用的是AndroidKeyStore
            //初始化keyStore类
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, with a null parameter, before entries can be
            // read from it.
            keyStore.load(null);
            //生成keySpec
            KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(DEFAULT_KEY,
                    //作用的类型，我们这里标记为加密和解密
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    //设置加密模式为CBC
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    //需要生物认证解密
                    .setUserAuthenticationRequired(true)
                    //设置填充方式为PKCS7
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build();
            //生成密钥
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Initialising with the spec binds the alias and all restrictions to the key that
            // generateKey then creates inside the keystore.
            keyGenerator.init(keySpec);
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A static description of one method execution, built once in the static block.
     * onFingerprintFailed pairs it with the current instance to make the runtime join point handed
     * to PermissionsAspect.
     */
    public static final JoinPoint.StaticPart joinPoint;


    static {
        // The descriptor names onAuthenticationFail with its declaring class and void return type;
        // the remaining arguments are passed to the factory as given.
        Factory factory = new Factory("UnlockByPasswordActivity.java", UnlockByPasswordActivity.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onAuthenticationFail", "com.obteza.applocker.ui.activity.UnlockByPasswordActivity", "", "", "", "void"), 598);
    }

    /**
     * Every findViewById call in initView depends on ids found in this layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_unlock_by_password;
    }

    /**
     * 是否记录入侵者抓拍照片
     */
    private void initIntruderCapture() {
        //获取设置里输错几次开始抓拍
        maxErrorCount = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);
        //如果保存入侵者抓拍的图片不为空
        intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");
        // Same restore step as in loadSettings. It runs here before the camera listener is
        // attached, so captured paths are appended to the restored list.
        if (!TextUtils.isEmpty(intruderPhotosJson)) {
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            intruderPhotoPaths = gson.fromJson(intruderPhotosJson, listType);
        }
        // 设置相机预览回调
        cameraView.addCameraKitListener(new CameraKitEventListener() {
            // Each captured frame is saved through ImageSaver and its path appended in memory; the
            // list reaches preferences only in onPause.
            @Override
            public void onImage(CameraKitImage image) {
                Bitmap capturedBitmap = image.getBitmap();
                String path = ImageSaver.save(getContext(), capturedBitmap);
                intruderPhotoPaths.add(path);
                LogUtils.log("入侵者抓拍", "图片缓存路径：" + path);
            }

            // Camera errors are ignored, so a failed capture simply adds no path.
            @Override
            public void onError(CameraKitError event) {

            }

            @Override
            public void onEvent(CameraKitEvent event) {
            }

            @Override
            public void onVideo(CameraKitVideo event) {

            }
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initData() {
        if (getIntent() != null) {
            // The assignment comes before the emptiness check, so a missing extra leaves the field
            // null instead of its empty default.
            lockedPackageName = getIntent().getStringExtra("package_name");
            if (!TextUtils.isEmpty(lockedPackageName)) {
                setLockedPackageName(lockedPackageName);
            }
            Log.i("initData", "packageName = " + lockedPackageName);
        }
        // Both flags come from the extras set by startLocker and startPrivacyEntry. enterLocker
        // allows the privacy PIN to open the privacy space; enterPrivacy hides the fingerprint row
        // and lets the back key leave.
        enterLocker = getBoolean("enter_locker");
        enterPrivacy = getBoolean("enter_privacy_flag");
    }

    //初始化视图
    @Override
    public void initView() {
        //获取震动服务
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        forgotPasswordText = findViewById(R.id.tv_password_forgot);
        tipsText = findViewById(R.id.tv_tips_text);
        passwordDotsLayout = findViewById(R.id.ll_enter_password_dots);
        firstDot = findViewById(R.id.tv_enter_password_st);
        secondDot = findViewById(R.id.tv_enter_password_nd);
        thirdDot = findViewById(R.id.tv_enter_password_rd);
        fourthDot = findViewById(R.id.tv_enter_password_four);
        deleteButton = findViewById(R.id.iv_enter_password_del);
        numericKeyboard = findViewById(R.id.bk_password);
        fingerprintLayout = findViewById(R.id.ll_Unlock_password);
        numericKeyboard.setOnNumberClick(this);
        fingerprintManager = new GesturePresenter(this, this); // 指纹出错弹窗确认后用它重新识别
        // Intruder capture defaults to off when the preference has never been written.
        intruderCaptureEnabled = AppPreferences.getInstance()
                .getBoolean("intrusionCaptureStatus", false);
        gson = new Gson();
        // The camera is bound only when capture is on and no privacy PIN is being set; otherwise
        // cameraView stays null and the null checks in onPause and onResume skip it.
        if (intruderCaptureEnabled && !privacyPasswordFlag) {
            cameraView = findViewById(R.id.cv_unlock_password_camera);
            initIntruderCapture();
        }
        // Routes the three clickable views to onClick.
        setOnClickListener(forgotPasswordText, deleteButton, fingerprintLayout);
    }

    /**
     * Shared by the biometric prompt and the fingerprint dialog on success. It stores the unlock
     * time, sets the service's static enabled flag, returns to the normal space, finishes, and
     * clears the inherited skipLock and locked flags.
     */
    public void unlockAndFinish() {
        //记录解锁时间
        AppPreferences.getInstance().put(
                "lock_curr_milliseconds",
                System.currentTimeMillis());
        //标记已解锁
        AppLockerService.enabled = true;
        // If the privacy space was active, its data is moved aside and the normal data is put back
        // before closing.
        switchMode(0);
        finish();
        skipLock = false;
        locked = false;
    }

    /**
     * 抖动
     *
     * @param viewId
     */
    public void shakeView(int viewId) {
        // Plays the shake animation on the view with the given id; callers use it on the dots row
        // after a rejected entry.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_anim); //加载动画资源文件
        findViewById(viewId).startAnimation(shake); //给组件播放动画效果
    }

    public void setLockedPackageName(String lockedPackageName) {
        this.lockedPackageName = lockedPackageName;
    }

    public String getLockedPackageName() {
        return lockedPackageName;
    }

    /**
     * Success unlocks through unlockAndFinish. Failure captures a photo only when capture is on
     * and errorCount has reached maxErrorCount; this path never raises errorCount.
     */
    private void showFingerprintDialog(Cipher cipher) {
        FingerprintDialogFragment dialogFragment = new FingerprintDialogFragment();
        dialogFragment.setCipher(cipher);
        dialogFragment.setListener(new FingerprintDialogFragment.Listener() {
            @Override
            public void onSuccess() {
                unlockAndFinish();
            }

            @Override
            public void onFailed() {
                if (intruderCaptureEnabled && errorCount >= maxErrorCount) {
                    cameraView.captureImage();
                }
            }
        });
        dialogFragment.show(getFragmentManager(), "fingerprint");
    }

    @Override
    public void onBackPressed() {
        // The back key is swallowed unless a case below allows it. After the first install it may
        // leave PIN or privacy-PIN setup, and it may always leave the privacy entry. On the plain
        // unlock screen it does nothing, so the lock cannot be dismissed with back.
        if (!PreferenceUtils.getBoolean(getContext(), "firstInstall", true)) {
            if ((needSetPassword || privacyPasswordFlag)) {
                super.onBackPressed();
                // Clears setup mode so the next launch does not open setup again.
                PreferenceUtils.put(getContext(), "needSetPassword", false);
            }
        }
        if (enterPrivacy) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Deleting on an empty entry does nothing. Otherwise the last digit is dropped and
        // handlePasswordInput runs; with fewer than four digits no mode branch acts, so only the
        // dots are redrawn.
        if (view == deleteButton) {//删除一位密码
            if (inputPassword.length() >= 1) {
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                handlePasswordInput();
            }
        } else if (view == fingerprintLayout) {
            // Lets the user reopen the biometric prompt after cancelling it.
            if (checkFingerprintAvailable()) {
                showBiometricPrompt(getContext());
            }
        } else if (view == forgotPasswordText) {
            // The forgot link is visible only after three wrong PINs in a row with a recovery
            // email saved.
            ForgotPasswordActivity.start(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any vibration still running from key presses.
        vibrator.cancel(); // 取消震动
        if (cameraView != null) {
            // The camera stops with the screen, and the photo path list is written as JSON only
            // here, so paths captured since the last pause are saved once the screen leaves the
            // foreground.
            cameraView.stop();
            String json = gson.toJson(intruderPhotoPaths);
            AppPreferences.getInstance().put("intruderPhotos", json);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview restarts on every resume so a capture can take place; without a bound camera
        // this is skipped.
        if (cameraView != null) {
            cameraView.start();
        }
        // A banner ad is loaded into adview_container on every resume.
        GDTUtils gdtUtils = GDTUtils.getInstance(getContext());
        ViewGroup container = this.findViewById(R.id.adview_container);
        gdtUtils.loadBanner((Activity) getContext(), container, 360, 70);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings are reread on every start, so changes made while the screen was hidden take
        // effect on return.
        loadSettings();
    }

    @Override
    public void onFingerprintError(int errorCode, CharSequence errString) {
        // Called by GesturePresenter. The login dialog is closed if it is showing, and an error
        // dialog whose confirm button restarts recognition replaces it.
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationSucceeded-> errString:" + errString.toString());
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        showErrorDialog(errString.toString());
    }

    @Override
    public void onFingerprintHelp(int helpCode, CharSequence helpString) {
        // Help text from the sensor goes into the login dialog, which updates only while it is
        // showing.
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationHelp-> helpString:" + helpString);
        updateFingerprintDialog(helpString.toString());
    }

    //识别不匹配，执行前由切面检查相机和存储权限
    @Override
    @PermissionRequest({
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    })
    public void onFingerprintFailed() {
        try {
            // The camera and storage check runs around this call. The join point is built from the
            // static descriptor and this instance and wrapped in a closure, and PermissionsAspect
            // decides whether the wrapped work proceeds.
            JoinPoint makeJP = Factory.makeJP(joinPoint, this, this);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = new AjcClosure(new Object[]{this, makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = permissionAnnotation;
            // The PermissionRequest annotation is read by reflection on the first call only and
            // cached in the static field for all later calls and instances.
            if (annotation == null) {
                annotation = UnlockByPasswordActivity.class.getDeclaredMethod("onFingerprintFailed").getAnnotation(PermissionRequest.class);
                permissionAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (PermissionRequest) annotation);
        } catch (Throwable throwable) {
            // rethrow passes any throwable, checked ones included, to the caller unwrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onFingerprintSucceeded(String value) {
        // Unlike unlockAndFinish, this path writes no unlock time and leaves
        // AppLockerService.enabled alone. It always vibrates for 20 ms, whatever the vibration
        // setting, and exits with a slide-down animation.
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationSucceeded-> value:" + value);
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.dismiss();
        }
        switchMode(0);
        vibrator.vibrate(20);
        skipLock = false;
        locked = false;
        finish();
        overridePendingTransition(R.anim.enter_hold_view, R.anim.exit_slidedown);
    }

    /**
     * 显示错误弹窗
     *
     */
    private void showErrorDialog(CharSequence errString) {
        // The dialog is created once and reused; its message, cancelable flag and listener are
        // reset on every call.
        if (messageDialog == null) {
            // 初始化对话框
            messageDialog = new MessageDialog2(getActivity());
        }
        // 提示语意图
        messageDialog.setMessage(errString.toString());
        // 默认设置取消按钮可以点击
        messageDialog.setCancelable(true);
        // 确认对话框按钮的点击监听
        messageDialog.setListener(new MessageDialog2.OnConfirmListener() {
            // Confirming the error restarts recognition through the presenter made in initView.
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onConfirm(View view) {
                // 重新调用指纹识别
                fingerprintManager.authenticate();
            }
        });
        messageDialog.show();
    }

    private void showBiometricPrompt(Context context) {
        //初始化默认的配置
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.app_name))
                .setSubtitle(getString(R.string.please_verify_fingerprint))
                //设置取消按钮文字
                .setNegativeButtonText(getString(R.string.common_cancel))
                .build();

        // The prompt is bound to this activity. Errors and cancellation only show a toast, success
        // unlocks, and a failed match runs the intruder counting below.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                toast(errString.toString());
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                toast("认证失败");
                // A threshold of 1 shows the counting: the first failure finds errorCount 0, below
                // 1, and raises it to 1. The second finds 1 ≥ 1 and takes a photo. The count stops
                // rising once reached, so every later failure takes another photo.
                if (isIntruderCaptureEnabled(UnlockByPasswordActivity.this)) {
                    if (getErrorCount(UnlockByPasswordActivity.this) >= getMaxErrorCount(UnlockByPasswordActivity.this)) {
                        getCameraView(UnlockByPasswordActivity.this).captureImage();
                    } else {
                        incrementErrorCount(UnlockByPasswordActivity.this);
                    }
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                toast("认证成功");
                // 认证成功后解锁
                unlockAndFinish();
            }
        });
        biometricPrompt.authenticate(promptInfo);
    }

    // 关键在于更新指纹识别框的提示信息
    private void updateFingerprintDialog(String message) {
        // Nothing happens unless the login dialog exists and is on screen.
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            fingerprintDialog.setMessage(message);
        }
    }

    @Override
    public void onNumberClick(final int number) {
        // Non-digit codes skip the append but still reach handlePasswordInput, so the dots are
        // redrawn on every key.
        if (number >= 0 && inputPassword.length() < passwordLength) {//数字键且长度小于4才能输入（返回键为 -2）

            inputPassword += number;

            // The first digit after a rejection turns the tip white again. In privacy setup it
            // shows the privacy prompt; in main setup and in unlock mode it shows the new-password
            // text.
            if (errorShown) {
                tipsText.setTextColor(Color.WHITE);

                if (privacyPasswordFlag) {
                    tipsText.setText(R.string.privacy_enter_privacy_password);
                } else {
                    tipsText.setText(R.string.new_password_enter);
                }
                errorShown = false;
            }
            //开启震动
            if (vibrationEnabled) {
                // Key vibration lasts 25 ms and fires only when the openVibration setting is on.
                vibrator.vibrate(25);
            }
        }

        handlePasswordInput();
    }

    public void handlePasswordInput() {
        // Main PIN setup. The first four digits are kept in numberPassword and cleared, which
        // moves to step 1; the next four must match. For example, 1234 then 1234 saves the PIN,
        // while 1234 then 1243 clears everything back to step 0 with a red error.
        if (needSetPassword) {//设置密码
            if (inputPassword.length() == passwordLength) {
                if (setupStep == 0) {
                    tipsText.setText(R.string.password_again);
                    tipsText.setTextColor(Color.WHITE);

                    numberPassword = inputPassword;//输入第一次密码
                    inputPassword = "";//清空输入

                    setupStep++;
                } else {//是否需要密码确认逻辑
                    if (numberPassword.equals(inputPassword) && numberPassword.length() == passwordLength) {//密码匹配需要符合规则

                        //如果是第一次设置密码，跳转到主界面
                        String savedPassword = PreferenceUtils
                                .getString(getContext(), "number_password", "");
                        // An empty saved value marks first-time setup, which also opens the splash
                        // activity.
                        if (savedPassword.equals("")) {
                                //加载开屏广告
                                SplashActivity.startAdSplash(getActivity());
                        }
                        //完成操作断开服务
                        skipLock = false;
                        locked = false;
                        // finish only schedules the close, so the preference writes below still
                        // run in this call.
                        finish();

                        //保存密码
                        PreferenceUtils.put(getContext(), "number_password", numberPassword);
                        PreferenceUtils.put(getContext(), "needSetPassword", false);
                        needSetPassword = false;
                        //保存解锁方式
                        SharedPreferences sharedPreferences = getSharedPreferences("sp",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("lock_method", "number");
                        // commit writes the unlock method to the file synchronously before
                        // returning.
                        editor.commit();
                    } else {
                        //密码第二次输入不正确显示
                        tipsText.setText(R.string.set_password_error);
                        tipsText.setTextColor(Color.RED);
                        shakeView(R.id.ll_enter_password_dots);
                        numberPassword = "";
                        inputPassword = "";
                        setupStep = 0;
                        errorShown = true;
                    }
                }
            }
        } else if (privacyPasswordFlag) {
            //设置隐私密码时，隐私密码的第一次和第二次不能重复,且不能与真实密码重复
            boolean isPassword = true;
            // Privacy PIN setup. An entry equal to the real PIN is rejected, and isPassword is set
            // false so neither step below runs. With real PIN 1234, entering 1234 fails; 5678 then
            // 5678 saves the privacy PIN; 5678 then 5679 resets to step 0.
            if (inputPassword.length() == passwordLength) {
                if (numberPassword.equals(inputPassword)) {
                    tipsText.setText(R.string.set_privacy_password_error);
                    tipsText.setTextColor(Color.RED);
                    shakeView(R.id.ll_enter_password_dots);
                    inputPassword = "";
                    setupStep = 0;
                    errorShown = true;
                    isPassword = false;
                }
                if (setupStep == 0 && isPassword) {
                    tipsText.setText(R.string.password_again);
                    tipsText.setTextColor(Color.WHITE);

                    //输入第一次隐私密码
                    privacyPasswordFirst = inputPassword;

                    //清空输入
                    inputPassword = "";

                    setupStep++;
                } else if (setupStep > 0 && isPassword) {
                    if (privacyPasswordFirst.equals(inputPassword)
                            && privacyPasswordFirst.length() == passwordLength) {
                        // Only the privacy PIN is saved here; the privacy_mode switch read in
                        // loadSettings is not changed.
                        PreferenceUtils.put(getContext(), "privacy_mode_password", privacyPasswordFirst);
                        finish();//完毕结束了
                    } else {
                        tipsText.setText(R.string.set_password_error);
                        tipsText.setTextColor(Color.RED);
                        shakeView(R.id.ll_enter_password_dots);
                        privacyPasswordFirst = "";
                        inputPassword = "";
                        setupStep = 0;
                        errorShown = true;
                    }
                }
            }
        } else if (inputPassword.length() == passwordLength) {
            //匹配密码第一次输入密码并且和第二次确认是否是同一个密码
            if (inputPassword.equals(numberPassword)) {
                //密码正确取出跳转的包名字
                String packageName = getIntent().getStringExtra("package_name");
                //切换回普通空间
                switchMode(0);
                // The correct main PIN leaves the privacy space if it was active, records the
                // unlock time, clears the inherited lock flags and closes.
                LogUtils.log("inputFinish", "lockName = " + packageName);
                AppPreferences.getInstance().put(
                        "lock_curr_milliseconds",
                        System.currentTimeMillis());
                //完成操作断开服务
                skipLock = false;
                locked = false;
                finish();
            } else {
                // A privacy PIN opens the privacy space only when privacy mode is on and the
                // screen was started with enter_locker; switchMode(1) swaps in that space's data
                // first.
                if (privacyMode && inputPassword.equals(privacyModePassword) && enterLocker) {
                    switchMode(1);
                    finish();//完毕结束了
                    skipLock = false;
                    locked = false;
                } else {
                    // A wrong PIN clears the entry, shows the error and shakes the dots. Both
                    // counters rise; errorCount is also raised by failed biometric attempts.
                    inputPassword = "";
                    tipsText.setText(getString(R.string.password_error));
                    shakeView(R.id.ll_enter_password_dots);
                    consecutiveErrorCount++;
                    errorCount++;
                    if (intruderCaptureEnabled) {
                        // With a stored value of 1, the first wrong PIN makes errorCount 1, not
                        // above 1, so no photo is taken; the second makes it 2 and a photo is
                        // taken, as on every wrong PIN after that.
                        if (errorCount > maxErrorCount) { // maxErrorCount 是选项下标，下标 i 即输错 i+1 次
                            cameraView.captureImage();
                        }
                    }
                    //连续输入三次密码错误显示忘记密码
                    if (consecutiveErrorCount >= 3) {
                        // From the third wrong PIN in a row onward, the forgot link appears, but
                        // only if a recovery email is stored.
                        String emailStr = PreferenceUtils
                                .getString(getContext(), "emailStr", "");
                        if (!emailStr.isEmpty()) {
                            forgotPasswordText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        //密码输入数量变化位点显示
        if (inputPassword.length() == 1) {
            // The first n dots get the filled drawable and the rest the empty one, where n is the
            // entry length from 0 to 4; onNumberClick keeps the length within that range.
            firstDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            secondDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
            thirdDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
            fourthDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
        } else if (inputPassword.length() == 2) {
            firstDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            secondDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            thirdDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
            fourthDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
        } else if (inputPassword.length() == 3) {
            firstDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            secondDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            thirdDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            fourthDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
        } else if (inputPassword.length() == 4) {
            firstDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            secondDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            thirdDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
            fourthDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_bg));
        } else if (inputPassword.length() == 0) {
            firstDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
            secondDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
            thirdDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
            fourthDot.setBackgroundDrawable(getResources().getDrawable(R.drawable.enter_password_null_bg));
        }
    }

    /**
     * 解锁指定包名的应用
     */
    public static void startForPackage(Context context, String packageName) {
        Intent intent = new Intent(context, UnlockByPasswordActivity.class);
        // The new-task flag lets a context that is not an Activity, such as a service, start this
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("package_name", packageName);
        context.startActivity(intent);
    }

    //进入应用锁
    public static void startLocker(Context context) {
        Intent intent = new Intent(context, UnlockByPasswordActivity.class);
        // enter_locker lets a matching privacy PIN open the privacy space.
        intent.putExtra("enter_locker", true);
        context.startActivity(intent);
    }

    //进入隐私空间
    public static void startPrivacyEntry(Context context) {
        Intent intent = new Intent(context, UnlockByPasswordActivity.class);
        // Setting both flags hides the fingerprint row, lets back leave, and accepts the privacy
        // PIN.
        intent.putExtra("enter_privacy_flag", true);
        intent.putExtra("enter_locker", true);
        context.startActivity(intent);
    }

    //设置隐私空间密码
    public static void startPrivacyPasswordSetup(Context context) {
        Intent intent = new Intent(context, UnlockByPasswordActivity.class);
        // Opens privacy-PIN setup; fingerprint stays hidden and the intruder camera is not bound.
        intent.putExtra("privacy_password_flag", true);
        context.startActivity(intent);
    }

    public static void startPasswordSetup(Context context) {
        Intent intent = new Intent(context, UnlockByPasswordActivity.class);

        // Written before launch so that loadSettings, which runs in onStart, already sees setup
        // mode.
        PreferenceUtils.put(context, "needSetPassword", true);

        context.startActivity(intent);
    }

    /**
     * Two keys hold the active space's data, and privacy_mode_temp_str holds the inactive space's
     * pair as a JSON list; a swap happens only when current_mode differs from the target. Example:
     * the normal space is active with A and N and the stash is empty. switchMode(1) stashes [A,N],
     * blanks the active keys and sets mode 1. Later, with P and Q active, switchMode(0) stashes
     * [P,Q], restores A and N and sets mode 0.
     */
    private void switchMode(int mode) {
        if (mode == 0) {
            int currentMode = PreferenceUtils.getInt(getContext(), "current_mode", 0);
            if (currentMode == 1) {
                //解锁普通空间转换为普通空间的数据
                String safe_bean_str = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
                String noteListStr = PreferenceUtils.getString(getContext(), "noteListStr", "");
                String privacy_mode_temp_str = PreferenceUtils.getString(getContext(), "privacy_mode_temp_str", "");
                List<String> strings;
                if (!privacy_mode_temp_str.equals("")){
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    strings = gson.fromJson(privacy_mode_temp_str, listType);
                }else {
                    strings = new ArrayList<>();
                }
                String previous_safe_bean_str = "";
                String previous_noteListStr = "";
                // An empty stash means the incoming space has no saved data, so its keys are set
                // to empty strings.
                if (strings.size() == 0) {

                } else {
                    previous_safe_bean_str = strings.get(0);
                    previous_noteListStr = strings.get(1);
                    strings.clear();
                }
                strings.add(safe_bean_str);
                strings.add(noteListStr);

                // The outgoing data is stashed before the active keys are overwritten, so neither
                // pair is lost during the swap.
                PreferenceUtils.put(getContext(), "privacy_mode_temp_str", gson.toJson(strings));

                //恢复普通空间的数据
                PreferenceUtils.put(getContext(), "safe_bean_str", previous_safe_bean_str);
                PreferenceUtils.put(getContext(), "noteListStr", previous_noteListStr);

                //保存当前是普通空间
                PreferenceUtils.put(getContext(), "current_mode", 0);
            }
        } else {
            // Mirror of the branch above, run only when the normal space is currently active.
            int currentMode = PreferenceUtils.getInt(getContext(), "current_mode", 0);
            if (currentMode == 0) {
                //解锁私密空间转换为隐私空间的数据
                String safe_bean_str = PreferenceUtils.getString(getContext(), "safe_bean_str", "");
                String noteListStr = PreferenceUtils.getString(getContext(), "noteListStr", "");
                String privacy_mode_temp_str = PreferenceUtils.getString(getContext(), "privacy_mode_temp_str", "");
                List<String> strings;
                if (!privacy_mode_temp_str.equals("")){
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    strings = gson.fromJson(privacy_mode_temp_str, listType);
                }else {
                    strings = new ArrayList<>();
                }
                String previous_safe_bean_str = "";
                String previous_noteListStr = "";
                if (strings.size() == 0) {

                } else {
                    previous_safe_bean_str = strings.get(0);
                    previous_noteListStr = strings.get(1);
                    strings.clear();
                }
                strings.add(safe_bean_str);
                strings.add(noteListStr);

                PreferenceUtils.put(getContext(), "privacy_mode_temp_str", gson.toJson(strings));

                //恢复隐私空间的数据
                PreferenceUtils.put(getContext(), "safe_bean_str", previous_safe_bean_str);
                PreferenceUtils.put(getContext(), "noteListStr", previous_noteListStr);

                //保存当前是隐私空间
                PreferenceUtils.put(getContext(), "current_mode", 1);
            }
        }
    }

    /**
     * The failure handling named by the static join-point descriptor. It takes a photo once
     * errorCount has reached the threshold, without raising the count, and then shows the mismatch
     * text in the login dialog.
     */
    public static final void onAuthenticationFail(UnlockByPasswordActivity unlockByPasswordActivity, JoinPoint joinPoint2) {
        if (unlockByPasswordActivity.intruderCaptureEnabled) {
            if (unlockByPasswordActivity.errorCount >= unlockByPasswordActivity.maxErrorCount) {
                unlockByPasswordActivity.cameraView.captureImage();
                Log.i("initData", "UpdateAndJudgment: " + unlockByPasswordActivity.intruderCaptureEnabled);
            }
        }
        Log.e("hagan", "FingerprintLoginFragment->onAuthenticationFail");
        unlockByPasswordActivity.updateFingerprintDialog(unlockByPasswordActivity.getString(R.string.fingerprints_do_not_match));
    }

    /*
    入侵者拍照
     */
    public static boolean isIntruderCaptureEnabled(UnlockByPasswordActivity unlockByPasswordActivity) {
        return unlockByPasswordActivity.intruderCaptureEnabled;
    }

    /**
     * Static accessors used by the biometric callback to read and change the activity's capture
     * state.
     */
    public static int getErrorCount(UnlockByPasswordActivity unlockByPasswordActivity) {
        return unlockByPasswordActivity.errorCount;
    }

    public static int incrementErrorCount(UnlockByPasswordActivity unlockByPasswordActivity) {
        // Post-increment: this returns the count before it was raised; the caller ignores the
        // value.
        return unlockByPasswordActivity.errorCount++;
    }

    public static int getMaxErrorCount(UnlockByPasswordActivity unlockByPasswordActivity) {
        return unlockByPasswordActivity.maxErrorCount;
    }

    public static CameraView getCameraView(UnlockByPasswordActivity unlockByPasswordActivity) {
        return unlockByPasswordActivity.cameraView;
    }

    public static GesturePresenter getFingerprintManager(UnlockByPasswordActivity unlockByPasswordActivity) {
        return unlockByPasswordActivity.fingerprintManager;
    }

    public static List getIntruderPhotoPaths(UnlockByPasswordActivity unlockByPasswordActivity) {
        return unlockByPasswordActivity.intruderPhotoPaths;
    }

    // 重新抛出任意异常而不包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter performs no runtime check, so any throwable leaves
        // unwrapped; the declared return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
