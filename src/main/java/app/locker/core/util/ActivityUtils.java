/*
 * Reports whether an activity is non-null and neither finishing nor destroyed; null gives false.
 */
package app.locker.core.util;

import android.app.Activity;

/**
 *    desc   : Activity 工具类
 */
public final class ActivityUtils {

    /** Activity 是否仍然存活（未结束、未销毁） */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
