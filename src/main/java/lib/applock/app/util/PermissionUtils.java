/*
 * Checks the two special permissions the lock screen needs, overlay drawing and usage-stats
 * access, and sends the user to the system settings page for whichever one is missing.
 * getPopupState folds both checks into one number, and refreshState re-reads that number and logs
 * it. getSettingsIntent and requestPermission open settings for the first missing permission,
 * checking overlay before usage access. launch brings a chosen activity back to the front once the
 * user returns.
 */
package lib.applock.app.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import app.locker.core.util.LogUtils;

/**
 *    desc   : 应用锁所需的两项特殊权限：使用情况访问权限、悬浮窗权限
 */
public final class PermissionUtils {

    /** 悬浮窗权限未开启 */
    public static final int STATE_NO_OVERLAY = 1;
    /** 使用情况访问权限未开启 */
    public static final int STATE_NO_USAGE_STATS = 2;

    private PermissionUtils() {}

    /** 使用情况访问权限的授权模式（AppOpsManager.MODE_*） */
    public static int checkPermission(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and is asked about this app's own uid
        // and package.
        return ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
    }

    public static boolean isUsageStatsGranted(Context context) {
        // Only MODE_ALLOWED counts as granted; any other mode, MODE_DEFAULT included, counts as
        // not granted.
        return checkPermission(context) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isOverlayGranted(Context context) {
        // Below Android M (API 23) the overlay permission is granted at install, so the check
        // passes without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 弹窗（加锁）所需权限的状态：0 表示都已开启，否则为未开启各项的 STATE_* 之和
     */
    public static int getPopupState(Context context) {
        // The two flags are distinct powers of two, so the sum works as a bitmask: 0 means both
        // are granted, 1 means only overlay is missing, 2 means only usage access is missing, 3
        // means both are missing.
        int state = 0;
        if (!isOverlayGranted(context)) {
            state += STATE_NO_OVERLAY;
        }
        if (!isUsageStatsGranted(context)) {
            state += STATE_NO_USAGE_STATS;
        }
        return state;
    }

    /** 从设置页返回后重新读取权限状态 */
    public static int refreshState(Context context) {
        int state = getPopupState(context);
        LogUtils.log("PermissionUtils", "popup state = " + state);
        return state;
    }

    /** 第一项未开启权限（先悬浮窗，后使用情况访问）的设置页 */
    public static Intent getSettingsIntent(Context context) {
        Intent intent;
        if (!isOverlayGranted(context)) {
            // The package URI opens this app's own overlay toggle; the usage-access page is opened
            // without one and shows the general list.
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        }
        // NEW_TASK is required so the intent can be started from a non-activity Context such as a
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 打开第一项未开启权限的设置页；授权后调用者用 launch 回到 returnTo 界面
     */
    public static void requestPermission(Context context, Class<? extends Activity> returnTo) {
        LogUtils.log("PermissionUtils", "request permission for " + returnTo.getSimpleName());
        context.startActivity(getSettingsIntent(context));
    }

    /** 权限开启后把指定界面带回前台 */
    public static void launch(Context context, Class<? extends Activity> clazz) {
        Intent intent = new Intent(context, clazz);
        // REORDER_TO_FRONT brings an existing instance of clazz forward instead of stacking a new
        // one; NEW_TASK allows a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
}
