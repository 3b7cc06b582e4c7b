/*
 * Shows a full-screen gesture unlock overlay in a system window for the package passed to start(),
 * and takes it down on unlock, cancel, forgot-password or a switch to fingerprint unlock. start()
 * stores the caller's context and target package in static fields and starts the service;
 * onStartCommand then builds the window parameters, inflates the views, applies the fingerprint
 * and vibration settings, optionally starts the camera for intruder photos, and adds the root
 * view. Pad results arrive in GestureUnlockListener, which reads and updates the fields here
 * through the static accessors. onDestroy stops vibration and the camera and saves the intruder
 * photo path list.
 */
package com.obteza.applocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.gson.Gson;
import com.wonderkiln.camerakit.CameraView;
import com.obteza.applocker.R;
import com.obteza.applocker.ui.activity.ForgotPasswordActivity;

import com.obteza.applocker.aop.OnClickView;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.FingerprintUtils;
import app.locker.core.util.ImageSaver;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;
import lib.locker.core.util.ServiceRunningChecker;
import app.locker.core.widget.GestureLockManager;
import com.google.gson.reflect.TypeToken;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;

import java.util.ArrayList;
import java.util.List;

public class UnlockByGestureService extends Service implements View.OnClickListener {

    public static final String DEFAULT_KEY = "default_key";

    /**
     * Static, so it is shared across instances and replaced by each start() call; the initial
     * value holds only until then.
     */
    public static String packageName = "com.obteza.applocker";
    /**
     * Set by start() or, when the service is started without it, to the application context in
     * onStartCommand; used for preferences, saving captured images and opening the forgot-password
     * screen.
     */
    public static Context appContext;

    public AppCompatTextView inputPrompt;//输入提示文本
    public AppCompatTextView forgotPasswordText;
    public LinearLayout fingerprintClickView;//用于打开指纹解锁服务
    public AppCompatTextView fingerprintPasswordText;//输入密码 TextView
    public AppCompatImageView fingerprintPasswordImage;//输入密码的 ImageView
    public FrameLayout verifyContainer;//用于设置手势密码的父容器
    public AppCompatTextView cancelText;//取消
    public Vibrator vibrator;//震动

    public View rootView;//总的布局，里面包括指纹解锁和手势密码的布局
    public GestureLockManager gestureView;//完成手势密码布局的加载
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public boolean vibrationEnabled;// 是否震动
    public boolean horizontalScreen = false;//是否是横屏
    /**
     * Cleared by loadPreferences when the user has fingerprint unlock switched off; onClick then
     * ignores taps on the fingerprint entry.
     */
    public boolean fingerprintEnabled = true;//判断是否开启指纹解锁功能

    //入侵者拍摄相关
    public CameraView cameraView;//相机容器 View
    public boolean intrusionCaptureEnabled;// 是否启用入侵者拍摄功能
    /**
     * Read from "maximumErrorPosition" with a default of 1 and compared with errorCount by the
     * listener on each failure.
     */
    public int maxErrorPosition;// 入侵行为 最大错误位置，达到此位置将拍摄
    /**
     * Starts at 0 each time the service object is created, so the count covers one overlay session
     * only.
     */
    public int errorCount = 0;//错误次数，大于等于maxErrorPosition 拍照
    public final int maxTries = 4;
    public int failCount = 0;//没成功输入密码次数
    /**
     * Replaced in initIntruderCapture by the stored list when one exists; onImage appends paths
     * and onDestroy writes the whole list back as JSON.
     */
    public List<String> intruderPhotos = new ArrayList<>();//入侵者照片路径集合
    public String intruderPhotosJson;//本地保存的入侵者照片集合，json 字符串
    public Gson gson;

    // 供 GestureUnlockListener 访问服务状态
    public static boolean isVibrationEnabled(UnlockByGestureService service) {
        return service.vibrationEnabled;
    }

    public static Vibrator getVibrator(UnlockByGestureService service) {
        return service.vibrator;
    }

    public static AppCompatTextView getInputPrompt(UnlockByGestureService service) {
        return service.inputPrompt;
    }

    public static int getFailCount(UnlockByGestureService service) {
        return service.failCount;
    }

    /**
     * Post-increment, so the returned value is the count from before this failure.
     */
    public static int incrementFailCount(UnlockByGestureService service) {
        return service.failCount++;
    }

    public static AppCompatTextView getForgotPasswordText(UnlockByGestureService service) {
        return service.forgotPasswordText;
    }

    public static List<String> getIntruderPhotos(UnlockByGestureService service) {
        return service.intruderPhotos;
    }

    public static GestureLockManager getGestureView(UnlockByGestureService service) {
        return service.gestureView;
    }

    public static View getRootView(UnlockByGestureService service) {
        return service.rootView;
    }

    public static WindowManager getWindowManager(UnlockByGestureService service) {
        return service.windowManager;
    }

    public static boolean isIntrusionCaptureEnabled(UnlockByGestureService service) {
        return service.intrusionCaptureEnabled;
    }

    public static int getErrorCount(UnlockByGestureService service) {
        return service.errorCount;
    }

    /**
     * Post-increment, like incrementFailCount; the listener compares the count before calling
     * this.
     */
    public static int incrementErrorCount(UnlockByGestureService service) {
        return service.errorCount++;
    }

    public static int getMaxErrorPosition(UnlockByGestureService service) {
        return service.maxErrorPosition;
    }

    public static CameraView getCameraView(UnlockByGestureService service) {
        return service.cameraView;
    }


    /**
     * The static fields are written before startService so the new service instance reads this
     * caller's context and target package in onStartCommand.
     */
    public static void start(Context context, String packageName) {
        Intent intent = new Intent(context, UnlockByGestureService.class);
        appContext = context;
        UnlockByGestureService.packageName = packageName;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
    }

    /**
     * The binder hands back the service object itself, so clients in the same process call its
     * methods directly.
     */
    public final UnlockByGestureService.LocalBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class LocalBinder extends Binder {
        public UnlockByGestureService getService() {
            return UnlockByGestureService.this;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UnlockByGestureService", "图案解锁服务 启动");
        if (appContext == null) appContext = getApplicationContext(); // 进程被杀后系统重启服务时没有经过 start()
        showGestureView();
        // Every start command runs showGestureView, which adds a freshly inflated root view to the
        // window manager.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("UnlockByGestureService", "图案解锁服务 关闭");
        // vibrator is assigned in initViews, so this relies on the overlay having been built by
        // onStartCommand.
        vibrator.cancel();// 关闭 震动

        if (null != cameraView) {
            // 释放相机资源
            cameraView.stop();
            // The list, including photos taken in this session, is saved only when the camera was
            // set up; with capture off the stored list is left as it was.
            String intruderPhotosJson = gson.toJson(intruderPhotos);
            AppPreferences.getInstance().putString("intruderPhotos", intruderPhotosJson);
        }

        super.onDestroy();
    }

    public static String getTargetPackageName() {
        return packageName;
    }

    /**
     * 检测 设备是否录入指纹
     */
    private boolean checkFingerprintAvailable() {
        // Returns true only when the API level is at least M and FingerprintUtils reports
        // availability; every path sets the entry's visibility to match, and loadPreferences, run
        // afterwards, may hide it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasEnrolledFingerprints = FingerprintUtils.isAvailable(appContext);
            if (hasEnrolledFingerprints) {
                Log.e("checkIsFinger", "有指纹模块");
                fingerprintClickView.setVisibility(View.VISIBLE);
                return true;
            } else {
                Log.e("checkIsFinger", "没有录入指纹");
                fingerprintClickView.setVisibility(View.GONE);
            }
        } else {
            Log.e("checkIsFinger", "设备系统版本太低不支持指纹识别");
            fingerprintClickView.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 判断 设备是否横屏，默认竖屏
     */
    private void checkScreenOrientation() {
        // Display.getOrientation gives the rotation, so any value other than ROTATION_0, 180
        // included, is taken as landscape.
        int orientation = windowManager.getDefaultDisplay().getOrientation();

        if (Surface.ROTATION_0 == orientation) {
            Log.i("screenOrient", " 竖屏");
        } else {
            Log.i("screenOrient", " 横屏");
            // This method only ever writes true, both to the field and to "horizontal_screen".
            horizontalScreen = true;
            PreferenceUtils.putBoolean(appContext, "horizontal_screen", true);
        }
    }

    /**
     * 加载参数设置
     */
    private void loadPreferences() {
        // 是否开启指纹 设置
        boolean openFingerprint = PreferenceUtils.getBoolean(appContext, "openFingerprint", true);
        // This hides the entry and blocks it in onClick. It runs after checkFingerprintAvailable,
        // so a switched-off fingerprint stays hidden even where one is enrolled.
        if (!openFingerprint) {
            fingerprintClickView.setVisibility(View.GONE);
            fingerprintEnabled = false;
        }

        // 是否开启震动 设置，默认不开启震动
        vibrationEnabled = PreferenceUtils.getBoolean(appContext, "openVibration", false);
    }

    //初始化 入侵者拍摄功能
    private void initIntruderCapture() {
        maxErrorPosition = AppPreferences.getInstance().getInt("maximumErrorPosition", 1);// 入侵者拍摄，最大错误次数
        intruderPhotosJson = AppPreferences.getInstance().getString("intruderPhotos", "");

        gson = new Gson();
        //从缓存中获取入侵者照片
        if (!TextUtils.isEmpty(intruderPhotosJson)) {
            // A TypeToken carries the generic List<String> type to Gson; with nothing stored, the
            // empty list from the field initializer is kept.
            intruderPhotos = gson.fromJson(intruderPhotosJson, new TypeToken<List<String>>() {
            }.getType());
        }

        // 入侵者拍照，相机监听
        cameraView.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onEvent(CameraKitEvent event) {
                Log.i("入侵者抓拍", "onEvent: " + event.getType());
            }

            @Override
            public void onVideo(CameraKitVideo video) {
            }

            @Override
            public void onError(CameraKitError error) {
                Log.i("入侵者抓拍", "onError: " + error.getMessage());
            }

            @Override
            public void onImage(CameraKitImage picture) {
                Bitmap bitmap = picture.getBitmap();
                // Each captured bitmap is saved through ImageSaver and its returned path appended;
                // the list reaches storage only in onDestroy.
                String imagePath = ImageSaver.save(appContext, bitmap);
                intruderPhotos.add(imagePath);

                LogUtils.debug("入侵者抓拍", "图片缓存路径：" + imagePath);
            }
        });
        // Started here and stopped in onDestroy, so the camera runs for the overlay's whole life
        // and is ready when the listener calls captureImage.
        cameraView.start(); // 启动相机
    }

    private void initLayoutParams() {
        // Reuses the same parameters object when the service receives further start commands.
        if (null == layoutParams)
            layoutParams = new WindowManager.LayoutParams();
        // 8.0 以上使用TYPE_APPLICATION_OVERLAY
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Apps drawing over other apps must use TYPE_APPLICATION_OVERLAY from Android 8.0;
            // earlier versions use TYPE_PHONE.
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NO_LIMITS lets the window extend past the screen decorations; NOT_FOCUSABLE keeps key
        // input focus away from this window, so keys such as back go to the window behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; // 强制竖屏
        layoutParams.x = 0;
        layoutParams.y = 0;

        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes the system bar areas, so the overlay covers the full physical
        // screen.
        defaultDisplay.getRealSize(point);

        // The long side is stretched by 4%. A 1080 x 2340 portrait screen gives 1080 x 2433. For a
        // real size of 2340 x 1080 the landscape branch gives 1080 x 2433.
        if (!horizontalScreen) {
            layoutParams.width = point.x;
            layoutParams.height = (int) (point.y * 1.04);
        } else {
            layoutParams.width = point.y;
            layoutParams.height = (int) (point.x * 1.04);
        }
    }

    /**
     * 展示 手势密码解锁页面
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showGestureView() {
        // Fetched first because checkScreenOrientation and initLayoutParams both read its default
        // display.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // 检测 是否横向屏
        checkScreenOrientation();

        // 初始化而且配置布局参数
        initLayoutParams();

        // 初始化 View
        initViews(layoutInflater);

        // Added only after initViews has inflated rootView; it is removed again by
        // onUnlockSuccess, onClick or the forgot-password handler.
        windowManager.addView(rootView, layoutParams); // 添加
    }

    /**
     * 初始化 View
     */
    private void initViews(LayoutInflater layoutInflater) {
        // Inflated with no parent because the window manager, not a view group, hosts this view.
        rootView = layoutInflater.inflate(R.layout.service_unlock_by_gesture, null);
        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        inputPrompt = rootView.findViewById(R.id.tv_input_prompt);
        fingerprintClickView = rootView.findViewById(R.id.ll_float_click_view);
        fingerprintPasswordText = rootView.findViewById(R.id.tv_gesture_fingerprint_password);//输入手势密码
        fingerprintPasswordImage = rootView.findViewById(R.id.img_gesture_fingerprint_password);//输入手势密码的 ImageView
        verifyContainer = rootView.findViewById(R.id.fl_verify_identity_gesture_container);//手势 密码面板容器
        forgotPasswordText = rootView.findViewById(R.id.tv_password_forgot);
        cancelText = rootView.findViewById(R.id.tv_cancel);//点击 消失 弹窗的 取消

        fingerprintClickView.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // 检测，是否存在指纹模块并录入了指纹
        checkFingerprintAvailable();

        // 加载 偏好设置
        loadPreferences();

        // 忘记密码，点击
        forgotPasswordText.setOnClickListener((view) -> {
            Intent intent = new Intent(appContext, ForgotPasswordActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context
            // such as this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);

            windowManager.removeView(rootView);
            stopService(new Intent(getApplicationContext(), UnlockByGestureService.class));
        });

        // With capture off, cameraView stays null, which onDestroy checks and which the listener
        // never reaches because it tests isIntrusionCaptureEnabled first.
        intrusionCaptureEnabled = AppPreferences.getInstance().getBoolean("intrusionCaptureStatus", false);
        if (intrusionCaptureEnabled) {
            cameraView = rootView.findViewById(R.id.camera);

            initIntruderCapture();
        }

        // Created last so that every view it and its listener use is already assigned; the stored
        // gesture password is passed in, an empty string when none was saved.
        gestureView = new GestureLockManager(this,
                true,
                PreferenceUtils.getString(this, "gesture_password", ""),
                new GestureUnlockListener(this),
                inputPrompt);
        gestureView.setParentView(verifyContainer);
    }

    @Override
    @OnClickView
    public void onClick(View v) {
        // A fingerprint tap falls through to the teardown below only when it starts the
        // fingerprint service here; the early returns keep the gesture overlay on screen.
        if (v == fingerprintClickView) { // 点击，跳转指纹解锁
            if (fingerprintEnabled) { // 指纹是否开启

                // 如果指纹解锁没有被激活，激活指纹解锁服务
                if (!ServiceRunningChecker.isServiceRunning(UnlockByFingerprintService.class.getName(), getApplicationContext())) {
                    // 启动指纹解锁服务
                    UnlockByFingerprintService.start(this, UnlockByGestureService.packageName, UnlockByFingerprintService.FROM_GESTURE);
                } else {
                    return;
                }
            } else {
                return;
            }
        } else if (v == cancelText) {
            // Sends the user to the home screen; the overlay is then removed and the service
            // stopped below.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);//切换到桌面
        }

        // Reached on cancel, and on the fingerprint entry only when this tap started the
        // fingerprint service, whose overlay then asks for the fingerprint; with fingerprint
        // switched off or its service already running, this overlay stays.
        windowManager.removeView(rootView);
        stopService(new Intent(getApplicationContext(), UnlockByGestureService.class));
    }
}
