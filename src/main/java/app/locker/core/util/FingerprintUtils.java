/*
 * Reports whether fingerprint unlock can be offered. The device needs fingerprint hardware and at
 * least one enrolled fingerprint; otherwise the result is false.
 */
package app.locker.core.util;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * 指纹识别工具
 */
public final class FingerprintUtils {

    private FingerprintUtils() {}

    /**
     * 设备有指纹硬件且已录入指纹时返回 true
     */
    public static boolean isAvailable(Context context) {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
