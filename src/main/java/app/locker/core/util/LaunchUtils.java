/*
 * Reports whether the guide is needed by reading the "firstInstall" flag, treating a missing value
 * as true.
 */
package app.locker.core.util;

import android.content.Context;

/**
 *    desc   : 启动相关判断
 */
public final class LaunchUtils {

    private LaunchUtils() {}

    /** 首次安装后还没进过首页时需要引导 */
    public static boolean needGuide(Context context) {
        return PreferenceUtils.getBoolean(context, "firstInstall", true);
    }
}
