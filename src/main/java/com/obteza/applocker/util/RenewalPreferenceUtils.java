/*
 * An eagerly created singleton whose two methods forward boolean reads and writes directly to
 * AppPreferences' shared instance. Keys written elsewhere through AppPreferences are therefore
 * visible here.
 */
package com.obteza.applocker.util;

import app.locker.core.util.AppPreferences;

/**
 *    desc   : 自动续费相关的标记（如取消续费后需要刷新续费管理入口），存在应用的配置文件中
 */
public final class RenewalPreferenceUtils {

    private static final RenewalPreferenceUtils INSTANCE = new RenewalPreferenceUtils();

    private RenewalPreferenceUtils() {
    }

    public static RenewalPreferenceUtils getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return AppPreferences.getInstance().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        AppPreferences.getInstance().putBoolean(key, value);
    }
}
