/*
 * Returns the device manufacturer string reported by the platform's Build class.
 */
package lib.applock.app.util;

import android.os.Build;

/**
 *    desc   : 设备信息
 */
public final class DeviceUtils {

    private DeviceUtils() {}

    /** 手机厂商，例如 Xiaomi */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
