/*
 * Wraps the PreferenceUtils file in an instance tied to the application context. Every write goes
 * through PreferenceUtils.put, which picks the storage type from the value. Reads go straight to
 * the same SharedPreferences. init must run before getInstance is used, or getInstance returns
 * null.
 */
package app.locker.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *    desc   : 单例形式的配置存储，与 {@link PreferenceUtils} 共用一个文件
 */
public final class AppPreferences {

    private static AppPreferences instance;
    private final Context context;

    private AppPreferences(Context context) {
        // Keeps the application context rather than the one passed in, so holding this singleton
        // does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    /** 在 Application 中初始化 */
    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferenceUtils.getPreferences(context);
    }

    public void put(String key, Object value) {
        PreferenceUtils.put(context, key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    /**
     * The long is boxed to Long and stored with putLong, so getLong reads it back. Reading the
     * same key with getInt would throw a ClassCastException.
     */
    public void putLong(String key, long value) {
        put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }
}
