/*
 * Runs the app-lock monitor as a long-lived background worker: once started, onHandleIntent polls
 * the foreground package every 500 ms until onDestroy clears serviceRunning, and starts a gesture
 * or password unlock service for packages in the lock list. onCreate sets up state before the loop
 * reads it: the whitelist, the lock list from preferences, three broadcast receivers, the
 * foreground notification and lockTime. The receivers run on the main thread and feed state into
 * the worker loop. Unlock successes record per-package timestamps, list updates reload lockList,
 * and timeout updates replace lockTime. A package unlocked less than lockTime milliseconds ago is
 * let through and its timestamp refreshed.
 */
package com.obteza.applocker.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteza.applocker.R;

import lib.locker.core.util.ServiceRunningChecker;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AppLockerService extends IntentService {

    /**
     * Grace period in milliseconds. It is volatile because AutoLockReceiver writes it on the main
     * thread while monitorLoop reads it on the worker thread.
     */
    public volatile long lockTime;//解锁后隔多少毫秒重新锁定应用
    /**
     * Loop condition for monitorLoop. onDestroy writes false on the main thread, and volatile lets
     * the worker thread see it on its next pass.
     */
    public volatile boolean serviceRunning = false;//服务是否正在运行
    public String lastPackage = "";
    public static boolean enabled = false;

    /**
     * 通知渠道id
     */
    public static final String CHANNEL_ID = "com.obteza.applocker.notification.channel";

    public static final int LOCK_TIMEOUT_MS = 300000;

    public ActivityManager activityManager;//进程管理器
    /**
     * loadLockList replaces this list as a whole rather than editing it, so the volatile reference
     * lets the polling thread pick up the new list.
     */
    public volatile List<String> lockList = new ArrayList<>();//存储需要加锁的应用包名

    /**
     * 白名单
     */
    public HashSet<String> whitelist = new HashSet<>();//白名单，不需要加锁的包名

    public MySwitchBroadcastReceiver switchReceiver;

    /**
     * 锁定超时更新广播
     */
    public AutoLockReceiver autoLockReceiver;
    /**
     * Set together by loadSwitchStates from AppPreferences; each defaults to false.
     */
    public boolean wifiLocked;
    public boolean mobileDataLocked;
    public boolean bluetoothLocked;
    public UnlockReceiver unlockReceiver;//解锁广播
    public static final String UNLOCK_ACTION_KEY = "UNLOCK_ACTION";
    public String currentPackage;

    public final String screenOnAction = "android.intent.action.SCREEN_ON";
    public final String screenOffAction = "android.intent.action.SCREEN_OFF";

    /**
     * Maps a package name to the epoch millis when it was last unlocked or last seen inside its
     * grace period. It is synchronized because the receivers write it on the main thread while
     * monitorLoop reads and writes it on the worker thread.
     */
    public Map<String, Long> unlockTimestamps = Collections.synchronizedMap(new HashMap<>());//app应用下的时间戳 解锁后存入map，以免再弹出密码框或手势密码

    public AppLockerService() {
        super("AppLockerService");
    }

    /**
     * 监听亮屏和熄屏的广播
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(screenOnAction)) {
                Log.d("亮屏", "—— SCREEN_ON ——");
            } else if (action.equals(screenOffAction)) {
                Log.d("熄屏", "—— SCREEN_OFF ——");
                long t = lockTime;
                // Only when lockTime holds exactly this value does turning the screen off clear
                // every recorded unlock. Each locked app then needs unlocking again the next time
                // it comes to the front.
                if (t == 9999999) {
                    unlockTimestamps.clear();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        serviceRunning = true;//运行状态

        initWhitelist();

        // The lock list is ready before polling starts, because onHandleIntent only runs after
        // onCreate returns.
        loadLockList();//加载

        registerUnlockReceiver();//注册广播

        registerAutoLockReceiver();//注册广播

        registerScreenReceiver();

        showForegroundNotification();//开启前台

        // Falls back to 1000 ms when nothing is stored. A later
        // action_update_automatically_lock_over_time broadcast overwrites it.
        lockTime = AppPreferences.getInstance().getLong("lock_apart_milliseconds", 1000L);

    }

    /**
     * Registers one receiver under two filters so that a single onReceive handles both actions;
     * onDestroy removes it with one unregister call.
     */
    private void registerScreenReceiver() {
        IntentFilter onFilter = new IntentFilter(screenOnAction);
        registerReceiver(screenReceiver, onFilter);
        IntentFilter offFilter = new IntentFilter(screenOffAction);
        registerReceiver(screenReceiver, offFilter);

    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        unregisterReceiver(screenReceiver);
        unregisterReceiver(autoLockReceiver);
        unregisterReceiver(unlockReceiver);
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent){
        // Blocks this IntentService's single worker thread for the whole life of the service, so
        // any later start intents queue behind this call.
        monitorLoop();//监听应用加锁循环
    }

    private void monitorLoop() {
        // Each pass sleeps 500 ms first, so a foreground change is noticed up to about half a
        // second late. An interrupt is only printed, and the pass goes on.
        while (serviceRunning) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //获取当前栈最顶端的包名
            String packageName = getForegroundPackage(this, activityManager);
            Log.i("AppLockerService", "当前栈顶包名 = " + packageName);

            //包名中包含 inputmethod 则直接跳过
            if (packageName.contains("inputmethod")) {
                // Checked before any timestamp or lock check, so any package whose name contains
                // this text is never locked.
                continue;
            }
            //包名在白名单中直接跳过
            if (whitelist.contains(packageName)) {
                // The whitelist holds this app's own package, so its own screens never trigger a
                // lock.
                continue;
            }
            //map存储了应用锁历史解锁的包名集合
            Long timestamp = unlockTimestamps.get(packageName);

            // True while fewer than lockTime ms have passed since the stored timestamp. Example
            // with lockTime 1000: unlocked at t=0, a poll at t=500 gives 500-0-1000 < 0, so the
            // app passes and its timestamp moves to 500. While it stays in front, polls keep
            // pushing the timestamp forward. If the user leaves and returns at t=3500, the check
            // gives 3000-1000 > 0 and the app is checked for locking again. A package that was
            // never unlocked has a null timestamp and always falls through.
            if (timestamp != null && System.currentTimeMillis() - timestamp - lockTime < 0) {
                // 重新赋值时间戳，每切换一次应用，则重新刷新一次时间戳，更新有效时间
                unlockTimestamps.put(packageName, System.currentTimeMillis());

                LogUtils.log("AppLockerService", "锁定时间未到 = " + packageName
                        + ",cur=" + (System.currentTimeMillis() - timestamp)
                        + ",lock=" + lockTime);

                continue;
            }

            LogUtils.log("AppLockerService", "加锁时间已经到 = " + packageName + ",timeLock=" + lockTime + ",timestamp=" + timestamp);

            // An empty result from getForegroundPackage ends here unless lockList contains an
            // empty string.
            if (!isLocked(packageName)) {
                LogUtils.log("AppLockerService", "不需要锁 = " + packageName + ",timeLock=" + lockTime + ",timestamp=" + timestamp);
                continue;
            }

            //显示解锁界面
            showUnlockScreen(packageName);
        }

    }

    private void createNotificationChannel() {
        // 通知渠道的id
        String id = CHANNEL_ID;
        // 用户可以看到的通知渠道的名字.
        CharSequence name = "指纹应用锁";
        // 用户可以看到的通知渠道的描述
        String description = "description";
        int importance;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);

            // 最后在 notificationmanager 中创建该通知渠道
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * 加载需要加锁的应用列表
     */
    private void loadLockList() {
        // Expects a JSON array of package names. An empty or missing value leaves the current
        // lockList unchanged, so clearing every entry only takes effect when it is stored as "[]",
        // which Gson turns into an empty list.
        String json = PreferenceUtils.getString(this, "lock_list", "");
        if (!TextUtils.isEmpty(json)) {
            lockList = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        }
    }

    /**
     * Gathers the package of every activity that resolves the home intent; one package appears
     * once per matching activity.
     */
    private List<String> getHomePackages() {
        List<String> names = new ArrayList<>();
        PackageManager packageManager = this.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }

        return names;
    }

    /**
     * 将不需要加锁的应用包名加入白名单
     */
    private void initWhitelist() {
        whitelist.add(this.getPackageName());//本app包名
        whitelist.add("com.google.android.inputmethod.pinyin");//Google输入法
        whitelist.add("com.android.systemui");//安卓系统状态栏
        whitelist.add("com.iflytek.inputmethod");//讯飞输入法
        whitelist.add("com.google.android.packageinstaller");//谷歌安装包
    }

    /**
     * 获取当前前台应用的包名
     * API 21 以下通过 getRunningTasks 获取，其余通过 UsageStatsManager 获取
     *
     * @param context
     * @param activityManager
     * @return 前台应用包名，获取不到时返回空字符串
     */
    public static String getForegroundPackage(Context context, ActivityManager activityManager) {
        // Starts empty and stays empty when nothing is found, so callers get an empty string
        // rather than null.
        String currentApp = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
            if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                ActivityManager.RunningTaskInfo foregroundTaskInfo = runningTaskInfo.get(0);
                currentApp = foregroundTaskInfo.topActivity.getPackageName();
            }
        } else {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            UsageEvents.Event event = new UsageEvents.Event();
            // Looks back 10 seconds (1000 * 10 ms). Events arrive oldest first, so the last
            // MOVE_TO_FOREGROUND seen is the most recent app brought to the front. If no app moved
            // to the front inside that window, the result is empty even while an app is still
            // showing.
            UsageEvents usageEvents = usageStatsManager.queryEvents(time - 1000 * 10, time);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);

                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    currentApp = event.getPackageName();
                }
            }

            if (!TextUtils.isEmpty(currentApp)) {
                return currentApp;
            }
        }

        return currentApp;
    }

    /**
     * 判断应用是否加锁
     *
     * @param packageName
     * @return
     */
    private boolean isLocked(String packageName) {
        // The isEmpty test only short-circuits; contains alone gives the same answer.
        return !lockList.isEmpty() && lockList.contains(packageName);
    }

    private void showUnlockScreen(String packageName) {
        // The method comes from the "sp" preferences file. Any value other than gesture or number
        // starts nothing, so the package stays usable.
        SharedPreferences sp = this.getSharedPreferences("sp", Context.MODE_PRIVATE);
        String unlockWay = sp.getString("lock_method", "");
        // monitorLoop calls this every 500 ms while a locked app is in front. These
        // running-service checks stop a second unlock screen from starting while one is already
        // showing, including one from the fingerprint service.
        if (unlockWay.equals("gesture")) {
            //手势解锁没有运行则调用
            if (!ServiceRunningChecker.isServiceRunning(UnlockByGestureService.class.getName(), getApplicationContext()) &&
                    !ServiceRunningChecker.isServiceRunning(UnlockByFingerprintService.class.getName(), getApplicationContext())) {
                UnlockByGestureService.start(this.getApplicationContext(), packageName);
            }
        } else if (unlockWay.equals("number")) {
            //密码解锁没有运行则调用
            if (!ServiceRunningChecker.isServiceRunning(UnlockByPasswordService.class.getName(), getApplicationContext())
                    && !ServiceRunningChecker.isServiceRunning(UnlockByFingerprintService.class.getName(), getApplicationContext())) {
                UnlockByPasswordService.start(getApplicationContext(), packageName);
            }
        }
    }

    /**
     * 重新加载加锁应用列表
     */

    public static void reloadLockList(AppLockerService service) {
        // Called from UnlockReceiver on the main thread. It swaps lockList while the loop may
        // still be reading the old reference.
        service.loadLockList();
    }

    /**
     * 重新加载开关锁状态
     */
    public static void refreshSwitchStatus(AppLockerService service) {
        service.loadSwitchStates();
    }

    /**
     * 注册开关状态更新广播
     */
    private void registerSwitchReceiver() {
        IntentFilter filter = new IntentFilter();
        switchReceiver = new MySwitchBroadcastReceiver();
        filter.addAction("action_update_unlock_switch");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver; the other
        // two registrations use the same flag.
        ContextCompat.registerReceiver(this, switchReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 读取开关锁状态
     */
    private void loadSwitchStates() {
        wifiLocked = AppPreferences.getInstance().getBoolean("wifi", false);
        mobileDataLocked = AppPreferences.getInstance().getBoolean("MobileData", false);
        bluetoothLocked = AppPreferences.getInstance().getBoolean("bluetooth", false);

        Log.i("upDataSwitchLock", "wifiLock = " + wifiLocked);
        Log.i("upDataSwitchLock", "mobileDataLock = " + mobileDataLocked);
        Log.i("upDataSwitchLock", "bluetoothLock = " + bluetoothLocked);

    }

    /**
     * One receiver handles both unlock results and lock-list reloads.
     */
    private void registerUnlockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_unlock_success");
        filter.addAction("action_update_unlock_list");
        filter.addAction("action_update_plan_status");
        unlockReceiver = new UnlockReceiver();
        ContextCompat.registerReceiver(this, unlockReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.i("注册广播", "updateLockBroadcast = " );
    }

    private void registerAutoLockReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_automatically_lock_over_time");
        autoLockReceiver = new AutoLockReceiver();
        ContextCompat.registerReceiver(this, autoLockReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 显示前台通知
     */
    private void showForegroundNotification() {
        // On 8.0 and above the service becomes a foreground service with a channel. Older versions
        // only post a plain notification under id 1, without calling startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();

        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.app_name) + "为您的软件保驾护航");
            //设置小图标
            builder.setSmallIcon(R.mipmap.unlock_logo);
            Notification notification = builder.build();
            nm.notify(1, notification);
        }
    }

    //对接广播接收器
    public class UnlockReceiver extends BroadcastReceiver {

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            String packageName = intent.getStringExtra("package_name");

            if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "action_unlock_success")) {

                // Stores the unlock moment that monitorLoop compares against, so the package
                // passes for the next lockTime ms.
                unlockTimestamps.put(packageName, System.currentTimeMillis());
                /**
                 * 断点调试日志
                 */
                Log.i("解锁成功", "packageName" + packageName);
                Log.i("解锁成功", "time" + unlockTimestamps.get(packageName));

            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "action_update_unlock_list")) {
                //对加锁应用列表进行重新加载
                reloadLockList(AppLockerService.this);

            }

        }
    }

    public class MySwitchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SwitchBroad", "context = " + context);
            Log.i("SwitchBroad", "intent = " + intent);

            //更新锁屏开关数据
            refreshSwitchStatus(AppLockerService.this);
        }
    }

    public class AutoLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("锁定自动超时", "action = " + action);
            if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "action_update_automatically_lock_over_time")) {
                //获取全局锁定超时时间并赋值给成员 lockTime
                lockTime = AppPreferences.getInstance().getLong("lock_apart_milliseconds", 0L);
                Log.i("锁定自动超时", "timeLock = " + lockTime);
            }

        }
    }

    /**
     * 适配 8.0，强制开启通知
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void startForegroundNotification() {
        String id = CHANNEL_ID;
        // 用户可以看到的通知渠道的名字.
        CharSequence name = "指纹应用锁";
        // 用户可以看到的通知渠道的描述
        String description = "description";
        int importance;

        importance = NotificationManager.IMPORTANCE_LOW;
        // Low importance shows the notification without sound.
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // 配置通知渠道的属性
        mChannel.setDescription(description);


        //下面定义自己的Notification界面
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.unlock_logo)

                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.app_name) + "为您的软件保驾护航")

                .setAutoCancel(true)
                .setOngoing(true);

        // 最后在 notificationmanager 中创建该通知渠道
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before startForeground posts the notification, since on 8.0 and
        // above a notification needs an existing channel. Creating a channel with an id that
        // already exists is allowed and only updates it.
        notificationManager.createNotificationChannel(mChannel);

        // 为该通知设置一个 id
        int notifyID = 520;


        Notification notification = builder.build();
        // Posts under id 520 and marks the service as foreground; setOngoing stops the user from
        // swiping the notification away.
        startForeground(notifyID, notification);

    }

}
