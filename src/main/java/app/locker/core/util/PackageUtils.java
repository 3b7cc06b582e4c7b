/*
 * Looks up an installed app's ApplicationInfo through the PackageManager with no extra flags.
 * NameNotFoundException becomes null, so callers can test for a missing package.
 */
package app.locker.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 *    desc   : 已安装应用的信息
 */
public final class PackageUtils {

    private PackageUtils() {}

    /** 应用信息，未安装时返回 null */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
