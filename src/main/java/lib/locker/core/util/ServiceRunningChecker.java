/*
 * Reports whether a service with the given fully qualified class name is among the running
 * services that ActivityManager returns.
 */
package lib.locker.core.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 判断服务是否正在运行
 */
public final class ServiceRunningChecker {

    private ServiceRunningChecker() {}

    public static boolean isServiceRunning(String className, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry; on newer Android versions the system returns
        // only the caller's own services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The match is on the exact class name only; the package is not compared.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
