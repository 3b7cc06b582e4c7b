/*
 * Base activity that adds title-bar wiring, an immersive status bar, the chosen language context,
 * toasts, a default HTTP failure toast and the app's own lock screen. The lock runs on static
 * flags shared by every instance. onStop sets locked when the app leaves the foreground. onRestart
 * then opens the gesture or number unlock screen according to sp/lock_method. onDestroy of an
 * unlock screen clears isLockShowing.
 */
package com.obteza.applocker.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import com.obteza.applocker.ui.activity.LanguageActivity;
import com.obteza.applocker.R;
import com.obteza.applocker.ui.activity.UnlockByGestureActivity;
import com.obteza.applocker.ui.activity.UnlockByPasswordActivity;

import app.locker.core.util.PreferenceUtils;

/**
 *    desc   : 业务 Activity 基类
 */
public abstract class MyActivity extends BaseActivity implements TitleBar.OnTitleBarListener, OnHttpListener<Object> {

    /** 应用自身的锁屏是否需要展示（应用退到后台时置为 true，解锁后为 false） */
    public static boolean locked;
    /** 锁屏界面是否正在展示 */
    public static boolean isLockShowing;
    /** 首页是否已销毁 */
    public static boolean homeDestroyed;
    /** 下一次回到前台时不展示锁屏（如跳转系统界面选择文件） */
    public static boolean skipLock;

    /** 标题栏对象 */
    private TitleBar titleBar;
    /** 状态栏沉浸 */
    private ImmersionBar immersionBar;

    /** 套用「多语言」中选择的语言 */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageActivity.attachLanguage(newBase));
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // getTitleBar searches the content view tree, so it finds nothing until a layout is set;
        // with no TitleBar, the listener and title-bar immersion are skipped.
        if (getTitleBar() != null) {
            getTitleBar().setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
            if (getTitleBar() != null) {
                ImmersionBar.setTitleBar(this, getTitleBar());
            }
        }
    }

    /** 应用整体退到后台（如按 Home 键、其他应用到前台），回来时需要解锁；应用内切换界面、配置变化、按返回退出应用不算；skipLock 时跳过这一次 */
    @Override
    protected void onStop() {
        super.onStop();
        // Returns early on configuration changes such as rotation, when this activity is
        // finishing, and while adLifecycleCallbacks' activityCount is above zero.
        if (isChangingConfigurations() || isFinishing() || ((MyApplication) getApplication()).adLifecycleCallbacks.activityCount.get() > 0) {
            return;
        }
        // skipLock is consumed here, so it covers exactly one trip to the background; unlock
        // screens themselves never set locked.
        if (skipLock) {
            skipLock = false;
        } else if (!isLockScreen()) {
            locked = true;
        }
    }

    /** 回到应用时按 sp/lock_method 展示应用自身的锁屏 */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Nothing happens unless locked was set, no unlock screen is already showing and this is
        // not itself an unlock screen; locked is not cleared here.
        if (!locked || isLockShowing || isLockScreen()) {
            return;
        }
        // The method defaults to "number". Gesture is used only when a gesture password is stored;
        // otherwise the number screen opens if a number password exists. With neither stored, no
        // lock screen opens.
        String method = getSharedPreferences("sp", Context.MODE_PRIVATE).getString("lock_method", "number");
        if ("gesture".equals(method) && !TextUtils.isEmpty(PreferenceUtils.getString(this, "gesture_password", ""))) {
            // Set before launching so that a second restarted activity does not open another
            // unlock screen.
            isLockShowing = true;
            UnlockByGestureActivity.launch(this, getPackageName());
        } else if (!TextUtils.isEmpty(PreferenceUtils.getString(this, "number_password", ""))) {
            isLockShowing = true;
            UnlockByPasswordActivity.startLocker(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Only unlock screens clear the flag, which lets a later restart show the lock again.
        if (isLockScreen()) {
            isLockShowing = false;
        }
        super.onDestroy();
    }

    private boolean isLockScreen() {
        return this instanceof UnlockByPasswordActivity || this instanceof UnlockByGestureActivity;
    }

    /** 是否使用沉浸式状态栏 */
    public boolean isStatusBarEnabled() {
        return true;
    }

    /** 状态栏字体深色模式 */
    public boolean isStatusBarDarkFont() {
        return true;
    }

    @NonNull
    public ImmersionBar getStatusBarConfig() {
        // Built once and cached; subclasses change it by overriding createStatusBarConfig or
        // isStatusBarDarkFont.
        if (immersionBar == null) {
            immersionBar = createStatusBarConfig();
        }
        return immersionBar;
    }

    @NonNull
    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    public TitleBar getTitleBar() {
        // Only a non-null result is cached, so a miss is searched again on the next call.
        if (titleBar == null) {
            titleBar = findTitleBar((ViewGroup) findViewById(android.R.id.content));
        }
        return titleBar;
    }

    private static TitleBar findTitleBar(ViewGroup group) {
        // Depth-first search that returns the first TitleBar in child order; a null group yields
        // null.
        for (int i = 0; group != null && i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof TitleBar) {
                return (TitleBar) view;
            }
            if (view instanceof ViewGroup) {
                TitleBar bar = findTitleBar((ViewGroup) view);
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    @Override
    public void setTitle(int id) {
        // Resolves the string and goes through the CharSequence overload so the title bar is
        // updated too.
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (getTitleBar() != null) {
            getTitleBar().setTitle(title);
        }
    }

    public void setRightTitle(int id) {
        setRightTitle(getString(id));
    }

    public void setRightTitle(CharSequence title) {
        if (getTitleBar() != null) {
            getTitleBar().setRightTitle(title);
        }
    }

    @Override
    public void onLeftClick(View view) {
        // The title bar's left button acts as back.
        onBackPressed();
    }

    public void toast(CharSequence text) {
        ToastUtils.show(text);
    }

    public void toast(int id) {
        ToastUtils.show(id);
    }

    public void toast(Object object) {
        ToastUtils.show(object);
    }

    /** 请求成功：各界面在自己的回调里处理返回的数据 */
    @Override
    public void onSucceed(Object result) {
    }

    /** 请求失败 */
    @Override
    public void onFail(Exception e) {
        // Every failure reported here shows the same http_request_fail toast unless a subclass
        // overrides this.
        toast(R.string.http_request_fail);
    }
}
