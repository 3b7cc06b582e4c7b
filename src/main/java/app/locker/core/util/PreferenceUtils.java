/*
 * Gives static access to the single "app_locker_config" SharedPreferences file, opened through the
 * application context in private mode. put stores a value under the type of its runtime class and
 * saves it with apply. get returns whatever is stored, cast to the caller's type, and the typed
 * getters call SharedPreferences directly. AppPreferences uses the same file through
 * getPreferences and put.
 */
package app.locker.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 *    desc   : SharedPreferences 静态工具，与 {@link AppPreferences} 共用一个文件
 */
public final class PreferenceUtils {

    /** 应用唯一的配置文件名 */
    public static final String FILE_NAME = "app_locker_config";

    private PreferenceUtils() {}

    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** 按默认值的类型写入 */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Boolean, Integer, Long and Float keep their types. Anything else is stored as its
        // toString, and null stores a null string, which SharedPreferences treats as removing the
        // key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background. A read
        // right after the call already sees the new value.
        editor.apply();
    }

    /** 读取，未保存时返回默认值 */
    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String key, T defaultValue) {
        Map<String, ?> all = getPreferences(context).getAll();
        Object value = all.get(key);
        // The cast is unchecked, so a type mismatch shows only where the caller uses the result.
        // For example, storing Integer 5 and calling get with a String default throws
        // ClassCastException at the caller's assignment.
        return value == null ? defaultValue : (T) value;
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }
}
