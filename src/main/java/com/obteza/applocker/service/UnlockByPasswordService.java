/*
 * Shows a full-screen overlay window with a four-digit keypad over a locked app and unlocks it
 * when the typed code matches the stored one. Digits from the keypad build inputPassword, and
 * onPasswordChanged compares a full entry, redraws the four dots, and on a match sends the unlock
 * broadcast, removes the overlay and stops the service. start() fills the static context and
 * package name before the system calls onStartCommand, which builds the window first and then
 * loads settings that rely on views and gson made during that build. Wrong entries shake the dots,
 * count attempts and may take intruder photos, whose paths are saved as JSON in onDestroy.
 */
package com.obteza.applocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.wonderkiln.camerakit.CameraView;
import com.obteza.applocker.R;
import com.obteza.applocker.ui.activity.ForgotPasswordActivity;
import com.obteza.applocker.widget.NumericKeyboard;

import com.obteza.applocker.aop.OnClickView;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.FingerprintUtils;
import app.locker.core.util.ImageSaver;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;
import lib.locker.core.util.ServiceRunningChecker;
import com.google.gson.reflect.TypeToken;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：以悬浮窗方式显示数字密码解锁界面
 *
 * @see NumericKeyboard.NumberClickListener
 * @see View.OnClickListener
 */
public class UnlockByPasswordService extends Service implements NumericKeyboard.NumberClickListener,
        View.OnClickListener {

    /* ----------------------------------- CONSTANT -----------------------------------*/
    /**
     * 密码长度
     */
    public final int passwordLength = 4;

    /* ------------------------------------------------------------------- WIDGETS ----*/
    public View rootView;

    /**
     * Obtained in showLockView; every exit path calls removeView(rootView) on it before
     * stopService, so the overlay is never left on screen by the service's own exits.
     */
    public WindowManager windowManager;
    /**
     * Created once and then refilled by initLayoutParams each time the lock view is shown.
     */
    public WindowManager.LayoutParams layoutParams;

    /**
     * tipsText switches between the entry prompt and the error message; forgotPasswordView is made
     * visible from the third wrong attempt when a recovery email is stored.
     */
    public AppCompatTextView forgotPasswordView, cancelView, tipsText;
    public LinearLayout dotsLayout, fingerprintLayout;
    /**
     * The four dots mirror inputPassword's length, from none filled to all filled; deleteView
     * removes the last typed digit.
     */
    public AppCompatImageView firstDot, secondDot, thirdDot, fourthDot, deleteView;
    /**
     * Sends each key press to onNumberClick through the listener set in bindViews.
     */
    public NumericKeyboard keyboard;

    /**
     * Looked up only when intruder capture is enabled and stays null otherwise, which onDestroy
     * checks before saving the photo list.
     */
    public CameraView cameraView;

    /**
     * Static so start() can hand it over before the service instance exists; used for preference
     * reads and to launch the forgot-password screen.
     */
    public static Context appContext;
    /**
     * Package of the app being unlocked, set by start(); it goes into the unlock broadcast and is
     * passed on to the fingerprint service.
     */
    public static String lockPackageName = "com.obteza.applocker";


    /* ------------------------------------------------------------------- VARIABLE ---*/
    public String inputPassword = "";
    public int counter = 0;
    /**
     * Loaded from the "number_password" preference in loadSettings and compared with the entry
     * once it reaches passwordLength characters.
     */
    public String savedPassword = "";
    /**
     * Set after a wrong entry so the next digit can restore the white prompt text just once.
     */
    public boolean showingError = false;
    // 抓拍开关
    public boolean captureEnabled;
    /**
     * Read from "openVibration" (default false); when true each accepted digit gives a 25 ms
     * pulse.
     */
    public boolean vibrateEnabled;
    public Vibrator vibrator;

    /**入侵抓拍*/
    // 最大允许输错的次数
    public int maxErrorPosition = 0;
    // 已经输错的次数：超过 maxErrorPosition（选项下标，下标 i 即输错 i+1 次）时拍下 intruder photos
    public int captureErrorCount = 0;
    // 错误次数：当达到 3 的时候就会显示 忘记密码 可以通过邮箱重设密码
    public int wrongAttempts = 0;
    /**
     * Created in bindViews and shared by loadSettings, startIntruderCapture, switchPrivacyMode and
     * onDestroy, so bindViews must run before any of them.
     */
    public Gson gson;
    // 入侵者抓拍 照片 路径
    public List<String> intruderPhotos = new ArrayList<>();
    /**
     * Raw JSON of the stored photo list as last read, parsed into intruderPhotos when not empty.
     */
    public String intruderPhotosJson;

    /**
     * 屏幕是否 横屏 false
     */
    public boolean horizontalScreen = false;

    /* ------------------------------------------------------------------ CONSTRUCT ---*/
    public UnlockByPasswordService() {
    }

    /* ---------------------------------------------------------------------- BIND ----*/
    /**
     * 此处使用{@code Binder}，绑定服务用
     */
    public final UnlockByPasswordService.LocalBinder binder = new UnlockByPasswordService.LocalBinder();

    /**
     * Lets a caller in the same process bound through onBind reach this instance directly.
     */
    public class LocalBinder extends Binder {
        /**
         * 返回当前 UnlockByPasswordService 实例，方便本地调用Service方法
         */
        public UnlockByPasswordService getService() {
            return UnlockByPasswordService.this;
        }
    }

    /* ------------------------------------------------------------- PUBLIC METHODS ---*/
    /**
     * 启动密码解锁服务
     * @param lockName 加锁应用的包名
     */
    public static void start(Context context, String lockName) {
        // The static fields are written before startService, so onStartCommand reads the new
        // package name.
        Intent intent = new Intent(context, UnlockByPasswordService.class);
        appContext = context;
        lockPackageName = lockName;
        // A service context has no task of its own; the flag lets the intent also work when the
        // caller is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    /* -------------------------------------------------------- OVERRIDE METHODS ------*/
    /**
     * 返回本地 binder
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 服务开启
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UnlockByPasswordService", "密码解锁服务 开启");
        if (appContext == null) appContext = getApplicationContext(); // 进程被杀后系统重启服务时没有经过 start()
        // showLockView must run first: loadSettings hides fingerprintLayout and may use gson, both
        // of which are created in bindViews.
        showLockView();
        loadSettings();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 服务摧毁
     */
    @Override
    public void onDestroy() {
        Log.i("UnlockByPasswordService", "密码解锁服务 关闭");
        // Stops any vibration still running when the overlay goes away.
        vibrator.cancel();
        // cameraView is set only when capture was enabled, so the photo list is written back only
        // then; the saved list holds the paths loaded at start plus those added in onImage.
        if (cameraView != null) {
            cameraView.stop();
            // 当Camera停止后对list保存至本地
            String photosJson = gson.toJson(intruderPhotos);
            AppPreferences.getInstance().putString("intruderPhotos", photosJson);
        }
        super.onDestroy();
    }

    /**
     * 点击事件
     *
     */
    @OnClickView
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bound in bindViews; a click on any
        // other view does nothing.
        if (v == deleteView) {
            // With an empty entry there is nothing to remove, so the dots are left as they are.
            if (inputPassword.length() >= 1) {
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
                onPasswordChanged();
            }
        } else if (v == fingerprintLayout) {
            // If the fingerprint service is already running the click is ignored and this overlay
            // stays open.
            if (!ServiceRunningChecker.isServiceRunning(UnlockByFingerprintService.class.getName(), getApplicationContext())) {
                UnlockByFingerprintService.start(this, lockPackageName, UnlockByFingerprintService.FROM_PASSWORD);
                // 指纹悬浮窗由此启动、接手验证后才关闭本悬浮窗
                windowManager.removeView(rootView);
                stopService(new Intent(getApplicationContext(), UnlockByPasswordService.class));
            }
        } else if (v == forgotPasswordView) {
            // appContext plus FLAG_ACTIVITY_NEW_TASK are needed because a service, not an
            // activity, starts this screen.
            Intent intent = new Intent(appContext, ForgotPasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            windowManager.removeView(rootView);
            stopService(new Intent(getApplicationContext(), UnlockByPasswordService.class));
        } else if (v == cancelView) {
            // Sends the user to the home screen and closes the overlay without any unlock
            // broadcast, so the locked app stays locked.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            windowManager.removeView(rootView);
            stopService(new Intent(getApplicationContext(), UnlockByPasswordService.class));
        }
    }

    /**
     * 点击事件
     *
     */
    @Override
    public void onNumberClick(int num) {
        // Negative key values are ignored, and so is any digit once four are typed;
        // onPasswordChanged is still called so the dots are redrawn either way.
        if (num >= 0 && inputPassword.length() < passwordLength) {
            // The int is appended as decimal text, e.g. "12" + 3 gives "123".
            inputPassword += num;
            if (showingError) {
                tipsText.setTextColor(Color.WHITE);
                tipsText.setText(R.string.new_password_enter);
                showingError = false;
            }
            if (vibrateEnabled) {
                vibrator.vibrate(25);
            }
        }
        onPasswordChanged();
    }
    /* ------------------------------------------------------------- PRIVATE METHODS --*/
    /**
     * 加载配置
     */
    private void loadSettings() {
        // savedPassword defaults to "" when no code is stored; the fingerprint option defaults to
        // on and vibration to off.
        savedPassword = PreferenceUtils.getString(appContext, "number_password", "");
        boolean openFingerprint = PreferenceUtils.getBoolean(appContext, "openFingerprint", true);
        // Runs after checkFingerprint in bindViews, so turning the setting off hides the option
        // even on a device where fingerprint is available.
        if (!openFingerprint) {
            fingerprintLayout.setVisibility(View.GONE);
        }
        vibrateEnabled = PreferenceUtils.getBoolean(appContext, "openVibration", false);
        // captureEnabled was set in bindViews; the photo list and threshold are read again here,
        // with the threshold defaulting to 1.
        if (captureEnabled) {
            intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");
            if (!TextUtils.isEmpty(intruderPhotosJson)) {
                intruderPhotos = gson.fromJson(intruderPhotosJson, new TypeToken<List<String>>() {}.getType());
            }
            maxErrorPosition = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);
        }
    }

    /**
     * 检查当前 手机 屏幕的 横竖屏模式
     */
    private void checkScreenOrientation() {
        // Any rotation other than ROTATION_0 counts as landscape; only that case sets the flag and
        // writes "horizontal_screen", and the flag is never set back to false here.
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        if (orientation == Surface.ROTATION_0) {
            Log.i("screenOrient", " 竖屏");
        } else {
            Log.i("screenOrient", " 横屏");
            horizontalScreen = true;
            PreferenceUtils.putBoolean(appContext, "horizontal_screen", horizontalScreen);
        }
    }

    /**
     * 入侵者抓拍
     */
    private void startIntruderCapture() {
        // Loads the threshold and the stored photo paths so new captures are appended to the
        // existing list instead of replacing it.
        maxErrorPosition = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);
        intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");
        if (!TextUtils.isEmpty(intruderPhotosJson)) {
            intruderPhotos = gson.fromJson(intruderPhotosJson, new TypeToken<List<String>>() {}.getType());
        }
        // Only onImage does real work; the other callbacks just log.
        cameraView.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onEvent(CameraKitEvent cameraKitEvent) {
                Log.i("入侵者抓拍", "onEvent: " + cameraKitEvent.getType());
            }

            @Override
            public void onError(CameraKitError cameraKitError) {
                Log.i("入侵者抓拍", "onError: " + cameraKitError.getMessage());
            }

            @Override
            public void onImage(CameraKitImage cameraKitImage) {
                Log.i("入侵者抓拍", "onImage: " + cameraKitImage.getType());
                Bitmap bitmap = cameraKitImage.getBitmap();
                // Each captured bitmap is saved and its path appended in memory; the list reaches
                // preferences only in onDestroy.
                String photoPath = ImageSaver.save(appContext, bitmap);
                intruderPhotos.add(photoPath);
                LogUtils.log("入侵者抓拍", "图片缓存路径：" + photoPath);
            }

            @Override
            public void onVideo(CameraKitVideo cameraKitVideo) {
            }
        });
        // The camera is started here, when the view is built, so captureImage can fire later on a
        // wrong entry.
        cameraView.start();
    }

    /**
     * 布局设置
     */
    private void initLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
        }
        // TYPE_APPLICATION_OVERLAY is the overlay type accepted from Android O on; earlier
        // versions use TYPE_PHONE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges; FLAG_NOT_FOCUSABLE
        // keeps key focus away from the overlay while it still receives touches on the keypad.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // 高度 乘以1.04
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        // Width and height are always taken in portrait terms, height scaled by 1.04: a 1080x2340
        // display gives 1080 by (int)(2340*1.04)=2433, and in landscape a 2340x1080 real size
        // gives the same 1080 by 2433.
        if (!horizontalScreen) {
            layoutParams.width = point.x;
            layoutParams.height = (int) (point.y * 1.04);
        } else {
            layoutParams.width = point.y;
            layoutParams.height = (int) (point.x * 1.04);
        }
    }

    /**
     * 显示 锁屏
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showLockView() {
        // Order matters: checkScreenOrientation sets horizontalScreen, which initLayoutParams
        // reads, and bindViews must create rootView before addView.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        checkScreenOrientation();
        initLayoutParams();
        bindViews(inflater);
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * 1. 输入位数
     * 2. 输入正确
     * 3. 输入错误
     */
    public void onPasswordChanged() {
        // Nothing is checked until exactly passwordLength digits are typed.
        if (inputPassword.length() == passwordLength) {
            if (inputPassword.equals(savedPassword)) {
                // Restores the normal data set first, in case the privacy set was active.
                switchPrivacyMode(0);
                Intent intent = new Intent();
                // setPackage limits the broadcast to receivers in this app; the extra says which
                // locked package was opened.
                intent.setAction("action_unlock_success");
                intent.setPackage(getPackageName());
                intent.putExtra("package_name", lockPackageName);
                sendBroadcast(intent);
                LogUtils.log("解锁成功", "lockName = " + lockPackageName);
                // Saves the unlock time in milliseconds under "lock_curr_milliseconds".
                AppPreferences.getInstance().putLong("lock_curr_milliseconds", System.currentTimeMillis());
                windowManager.removeView(rootView);
                stopService(new Intent(getApplicationContext(), UnlockByPasswordService.class));
            } else {
                // Clearing the entry makes the dot redraw below show all four dots empty.
                inputPassword = "";
                tipsText.setText(getString(R.string.password_error));
                showingError = true;
                shakeDots();
                wrongAttempts++;
                // Both counters rise together but serve different checks. With maxErrorPosition 1,
                // the second wrong entry gives 2 > 1 and a photo is taken, and so does every wrong
                // entry after it.
                captureErrorCount++;
                if (captureEnabled) {
                    if (captureErrorCount > maxErrorPosition) {
                        // cameraView is non-null here because bindViews looks it up whenever
                        // captureEnabled is true.
                        cameraView.captureImage();
                    }
                }
                // The counter lives in this instance, so a new service start begins again at zero;
                // the link appears only if a recovery email is stored.
                if (wrongAttempts >= 3) {
                    String emailStr = PreferenceUtils.getString(appContext, "emailStr", "");
                    if (!emailStr.isEmpty()) {
                        forgotPasswordView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Length 0 to 4 maps to that many filled dots from the left; after a wrong entry the
        // length is 0, so all four are cleared.
        if (inputPassword.length() == 1) {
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
     * 输入密码错误 抖动反馈
     */
    public void shakeDots() {
        Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        // Finds the same view as dotsLayout by id and plays the shake animation on it.
        View dotsView = rootView.findViewById(R.id.ll_enter_password_dots);
        dotsView.startAnimation(shakeAnimation);
    }

    /**
     * 隐私模式切换
     * @param mode 0 切换为普通模式，其他值 切换到隐私模式
     */
    private void switchPrivacyMode(int mode) {
        // Swaps the live "safe_bean_str"/"noteListStr" pair with the pair kept in
        // "privacy_mode_temp_str". E.g. live "A","N" with stored ["a","n"] becomes live "a","n"
        // with stored ["A","N"]; with nothing stored, the live values become "" and the old ones
        // are stored.
        if (mode == 0) {// 由隐私模式切换为普通模式
            int current_mode = PreferenceUtils.getInt(appContext, "current_mode", 0);
            if (current_mode == 1) {
                String safeBeanStr = PreferenceUtils.getString(appContext, "safe_bean_str", "");
                String noteListStr = PreferenceUtils.getString(appContext, "noteListStr", "");
                String privacyModeTempStr = PreferenceUtils.getString(appContext, "privacy_mode_temp_str", "");
                // An empty preference means no stored pair yet, so parsing is skipped.
                List<String> privacy_mode_temp_list = privacyModeTempStr.equals("") ? new ArrayList<>() :
                        gson.fromJson(privacyModeTempStr, new TypeToken<List<String>>() {
                        }.getType());
                String editSafeBeanStr;
                String editNoteListStr;
                if (privacy_mode_temp_list.size() == 0) {
                    editSafeBeanStr = "";
                    editNoteListStr = "";
                } else {
                    editSafeBeanStr = privacy_mode_temp_list.get(0);
                    editNoteListStr = privacy_mode_temp_list.get(1);
                    // Cleared so the list then holds exactly the two values being put aside.
                    privacy_mode_temp_list.clear();
                }
                privacy_mode_temp_list.add(safeBeanStr);
                privacy_mode_temp_list.add(noteListStr);
                PreferenceUtils.putString(appContext, "privacy_mode_temp_str",
                        gson.toJson(privacy_mode_temp_list));
                PreferenceUtils.putString(appContext, "safe_bean_str", editSafeBeanStr);
                PreferenceUtils.putString(appContext, "noteListStr", editNoteListStr);
                // Only a switch that actually ran changes the mode; calling with mode 0 while
                // already in mode 0 changes nothing.
                PreferenceUtils.putInt(appContext, "current_mode", 0);
            }
        } else {// 切换到隐私模式
            int current_mode = PreferenceUtils.getInt(appContext, "current_mode", 0);
            // Mirror of the branch above: runs only from normal mode and ends in mode 1 after the
            // same swap.
            if (current_mode == 0) {
                String safeBeanStr = PreferenceUtils.getString(appContext, "safe_bean_str", "");
                String noteListStr = PreferenceUtils.getString(appContext, "noteListStr", "");
                String privacyModeTempStr = PreferenceUtils.getString(appContext, "privacy_mode_temp_str", "");
                List<String> privacy_mode_temp_list = privacyModeTempStr.equals("") ? new ArrayList<>() :
                        gson.fromJson(privacyModeTempStr, new TypeToken<List<String>>() {
                        }.getType());
                String editSafeBeanStr;
                String editNoteListStr;
                if (privacy_mode_temp_list.size() == 0) {
                    editSafeBeanStr = "";
                    editNoteListStr = "";
                } else {
                    editSafeBeanStr = privacy_mode_temp_list.get(0);
                    editNoteListStr = privacy_mode_temp_list.get(1);
                    privacy_mode_temp_list.clear();
                }
                privacy_mode_temp_list.add(safeBeanStr);
                privacy_mode_temp_list.add(noteListStr);
                PreferenceUtils.putString(appContext, "privacy_mode_temp_str",
                        gson.toJson(privacy_mode_temp_list));
                PreferenceUtils.putString(appContext, "safe_bean_str", editSafeBeanStr);
                PreferenceUtils.putString(appContext, "noteListStr", editNoteListStr);
                PreferenceUtils.putInt(appContext, "current_mode", 1);
            }
        }
    }

    /**
     * 初始化布局控件
     * 布局：{@code service_unlock_by_password}
     */
    private void bindViews(LayoutInflater inflater) {
        // Taken from the application so onDestroy can cancel vibration through this instance.
        vibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        // No parent is given; the size and position come from layoutParams passed to addView.
        rootView = inflater.inflate(R.layout.service_unlock_by_password, null);

        forgotPasswordView = rootView.findViewById(R.id.tv_password_forgot);
        cancelView = rootView.findViewById(R.id.tv_password_cancel);
        tipsText = rootView.findViewById(R.id.tv_tips_text);
        dotsLayout = rootView.findViewById(R.id.ll_enter_password_dots);
        firstDot = rootView.findViewById(R.id.tv_enter_password_st);
        secondDot = rootView.findViewById(R.id.tv_enter_password_nd);
        thirdDot = rootView.findViewById(R.id.tv_enter_password_rd);
        fourthDot = rootView.findViewById(R.id.tv_enter_password_four);
        deleteView = rootView.findViewById(R.id.iv_enter_password_del);
        keyboard = rootView.findViewById(R.id.bk_password);
        fingerprintLayout = rootView.findViewById(R.id.ll_password_unlock_password);

        // Without this listener digit presses never reach onNumberClick.
        keyboard.setOnNumberClick(this);

        // Read here rather than in loadSettings so the camera can be found and started while the
        // view is built.
        captureEnabled = AppPreferences.getInstance().getBoolean("intrusionCaptureStatus", false);
        gson = new Gson();
        if (captureEnabled) {
            // The camera view is only looked up and started when capture is enabled.
            cameraView = rootView.findViewById(R.id.cv_unlock_password_camera);
            startIntruderCapture();
        }
        forgotPasswordView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);
        // The return value is not used; only the visibility it sets matters, and loadSettings may
        // hide the option afterwards.
        checkFingerprint();
    }

    /**
     * 检查指纹是否可用
     *
     * @return 有指纹模块返回true 否则false
     */
    private boolean checkFingerprint() {
        // Devices below Android M always get the fingerprint option hidden.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            Log.e("checkIsFinger", "设备系统版本太低不支持指纹识别");
            fingerprintLayout.setVisibility(View.GONE);
            return false;
        } else {
            // FingerprintUtils.isAvailable decides whether the fingerprint option is shown or
            // hidden.
            boolean finger = FingerprintUtils.isAvailable(appContext);
            if (finger){
                Log.e("checkIsFinger", "有指纹模块");
                fingerprintLayout.setVisibility(View.VISIBLE);
                return true;
            } else {
                Log.e("checkIsFinger", "没有录入指纹");
                fingerprintLayout.setVisibility(View.GONE);
                return false;
            }
        }
    }

}
