/*
 * Initializes shared components once at process start, before any activity: toasts, preferences,
 * the saved language, GDTUtils with HomeActivity and two lifecycle callbacks. adLifecycleCallbacks
 * is public so that MyActivity.onStop can read its activityCount.
 */
package com.obteza.applocker.common;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.LanguageActivity;
import com.qq.e.adsa.GDTUtils;
import com.qq.e.adsa.MyActivityLifecycleCallbacks;

import app.locker.core.manager.ActivityStack;
import app.locker.core.util.AppPreferences;

/**
 *    desc   : 应用入口，在任何界面之前初始化各个组件
 */
public final class MyApplication extends Application {

    /** 回到前台时展示广告 */
    public final MyActivityLifecycleCallbacks adLifecycleCallbacks = new MyActivityLifecycleCallbacks();

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        AppPreferences.init(this);
        LanguageActivity.applyLanguage(this);
        GDTUtils.init(this, HomeActivity.class);
        // Both callbacks receive every activity's lifecycle events from here on, in registration
        // order.
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        registerActivityLifecycleCallbacks(adLifecycleCallbacks);
    }
}
