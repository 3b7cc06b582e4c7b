/*
 * Sends messages to Logcat at debug or info level. String.valueOf turns a null message into the
 * text "null".
 */
package app.locker.core.util;

import android.util.Log;

/**
 *    desc   : 日志工具
 */
public final class LogUtils {

    private LogUtils() {}

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
