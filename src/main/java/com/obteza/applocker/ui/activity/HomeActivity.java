/*
 * Shows the home screen, with four fragment pages in a ViewPager that a BottomNavigationView
 * switches between. Page positions 0 to 3 come from the order in which initData adds the
 * fragments, and both onNavigationItemSelected and onNewIntent map menu ids to those same
 * positions. initData must run after initView, because it reads viewPager and bottomNavigation and
 * then sends the launch intent through onNewIntent to pick the first page. AppLockerService is
 * started in initData and stopped in onDestroy. On each resume the activity handles a one-time
 * login_success extra and writes biometric support into the canFingerprint preference.
 */
package com.obteza.applocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.hjq.base.BaseDialog;
import com.hjq.base.BaseFragmentAdapter;
import com.qq.e.adsa.Constants;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.service.AppLockerService;
import com.obteza.applocker.ui.dialog.InputDialog;
import com.obteza.applocker.ui.fragment.ApplyFragment;
import com.obteza.applocker.ui.fragment.MeFragment;
import com.obteza.applocker.ui.fragment.NoteBookFragment;
import com.obteza.applocker.ui.fragment.SafeFragment;
import com.ykun.live_library.config.ForegroundNotification;

import app.locker.core.helper.PermissionHelper;
import app.locker.core.manager.ActivityStack;
import app.locker.core.manager.DoubleClickHelper;
import app.locker.core.util.AppPreferences;
import app.locker.core.util.LaunchUtils;
import app.locker.core.util.PreferenceUtils;
import lib.locker.core.util.ServiceRunningChecker;
import d.b0.b.d_2;
import d.h.b.i_2;
import d.h.b.r;

import java.util.Map;

/**
 *    desc   : 首页界面
 */
public final class HomeActivity extends MyActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the four pages; the adapter set in initData fixes their positions 0 to 3.
     */
    public ViewPager viewPager;
    public BottomNavigationView bottomNavigation;
    public BaseFragmentAdapter<MyFragment<?>> fragmentAdapter;
    private static final String ATTRIBUTION_HEADER = "csj_attribution";

    /**
     * Stores the fragment class itself under the "index" extra. onNewIntent turns it back into a
     * page position with fragmentAdapter.getFragmentIndex, and an unknown class falls back to page
     * 0. A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK is
     * added.
     */
    public static void start(Context context, Class<? extends MyFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("index", fragmentClass);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens on ApplyFragment, which is page 0.
     */
    public static void start(Context context) {
        start(context, ApplyFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化广告SDK
     */
    public void initAdSdk(Activity activity, String appid, String channel, boolean isDebug) {
        // Builds the init configuration from appid and channel, then passes it with the
        // application context and the activity to d.h.b.a_2.a.
        r initConfigBuilder = new r(appid, channel);
        initConfigBuilder.f(true);
        initConfigBuilder.b(true);
        initConfigBuilder.g(0);
        initConfigBuilder.w(isDebug);
        // The logging callback is attached only in debug mode. Appending "" turns a null message
        // into the text "null", because Log.d rejects a null message.
        if (isDebug) {
            initConfigBuilder.a(new i_2() {
                @Override
                public void a(String message, Throwable throwable) {
                    Log.d("AppLog------->: ", message + "");
                }
            });
        }
        initConfigBuilder.g(false);
        initConfigBuilder.c();

        initConfigBuilder.s(false);
        d.h.b.a_2.c(true);
        // All three callbacks are empty, so their results are ignored.
        d.h.b.a_2.a(new d.h.b.u.a_2() {
            @Override
            public void a(@Nullable Map<String, String> map, @Nullable Exception exception) {}

            @Override
            public void b(@Nullable Map<String, String> map, @Nullable Exception exception) {}

            @Override
            public void a(@Nullable Exception exception) {}
        });

        d.h.b.a_2.a(
                activity.getApplicationContext(),
                initConfigBuilder,
                activity
        );
        d.h.b.a_2.b(ATTRIBUTION_HEADER, 1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.vp_home_pager);
        bottomNavigation = findViewById(R.id.bv_home_navigation);
        // A null tint list draws the menu icons in their own colors instead of tinting them.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnNavigationItemSelectedListener(this);
        // 获取导航菜单
        Menu menu = bottomNavigation.getMenu();
        // Each menu item's view is found by its item id. A long-click listener that returns true
        // consumes the long press, so no default long-press behaviour runs.
        for (int i = 0; i < menu.size(); i++) {
            // 禁用菜单长按事件
            bottomNavigation.findViewById(menu.getItem(i).getItemId()).setOnLongClickListener(v -> true);
        }

        if (GDTUtils.adMode == 3)
            d.v.v.a_2.a(this, 2, 1);

    }

    private void showEmailBindDialog() {
        if (PreferenceUtils.get(getContext(), "setPassword", true)) {
            if (!"".equals(PreferenceUtils.get(getContext(), "number_password", ""))) {
                // 显示邮箱绑定弹窗
                new InputDialog.Builder(getContext(), -1)
                        .setTitle(R.string.email_bind)
                        .setCancel(R.string.email_cancel)
                        .setConfirm(R.string.email_confirm)
                        .setListener(new InputDialog.OnListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog, String content) {
                                PreferenceUtils.put(getContext(), "emailStr", content);
                                new InputDialog.Builder(getContext(), -1)
                                        .setTitle(R.string.email_bind_succeeded)
                                        .setHint(null)
                                        .setContent(content)
                                        .setConfirm(R.string.email_understood)
                                        .show();
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                PreferenceUtils.put(getContext(), "setPassword", false);
            }
        }
    }

    /**
     * 开启相关服务
     */
    private void startLockService() {
        boolean isAlive = ServiceRunningChecker.isServiceRunning(AppLockerService.class.getName(), getApplicationContext());
        AppPreferences appPreferences = AppPreferences.getInstance();
        boolean openAppLock = appPreferences.getBoolean("openAppLock", true);
        if (!isAlive && openAppLock) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                d_2.a(getApplicationContext());
            }
            d_2.a(getApplication(), 1, getString(R.string.app_name), getString(R.string.app_notifications), R.mipmap.unlock_logo,
                    new ForegroundNotification((context, intent) -> Log.d("JOB-->", " foregroundNotificationClick")));
            new PermissionHelper(getActivity()).request();
        }
    }

    /**
     * 检测设备是否支持指纹识别
     */
    private boolean isFingerprintAvailable() {
        // 判断硬件是否支持指纹识别
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("checkIsFinger", "有指纹权限");
            if (!manager.isHardwareDetected()) {
                Log.e("checkIsFinger", "没有指纹识别模块");
                PreferenceUtils.put(getContext(), "canFingerprint", false);
                return false;
            } else {
                Log.e("checkIsFinger", "有指纹模块");
            }
            if (!manager.hasEnrolledFingerprints()) {
                Log.e("checkIsFinger", "没有录入指纹");
                PreferenceUtils.put(getContext(), "canFingerprint", false);
                return false;
            }
        } else {
            Log.e("checkIsFinger", "设备系统版本太低不支持指纹识别");
            PreferenceUtils.put(getContext(), "canFingerprint", false);
            return false;
        }
        return true;
    }

    @Override
    public void initData() {
        // 初始化广告SDK
        initAdSdk(this, "YOUR_APP_ID", Constants.channel, false);

        // The order of the addFragment calls sets the page indexes used by
        // onNavigationItemSelected and onNewIntent. The adapter must exist before onNewIntent is
        // called.
        fragmentAdapter = new BaseFragmentAdapter<>(this);
        fragmentAdapter.addFragment(ApplyFragment.newInstance());
        fragmentAdapter.addFragment(SafeFragment.newInstance());
        fragmentAdapter.addFragment(NoteBookFragment.newInstance());
        fragmentAdapter.addFragment(MeFragment.newInstance());
        // 四个页面都保留，离开应用页再回来时它的子页面与加锁列表仍在
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentAdapter);

        // Sends the launch intent through the same path as later intents, so the starting page and
        // the selected tab come from its "index" extra.
        onNewIntent(getIntent());

        // Started each time the home screen is created; onDestroy stops it.
        startService(new Intent(this, AppLockerService.class));

        // Loads the cached user info before the token is read on the next line.
        UserInfoConfig.getInstance().getUserInfoCache();
        // With a stored token and no guide needed, initData returns here and firstInstall is left
        // unchanged; in every other case the flag is cleared.
        if (!TextUtils.isEmpty(UserInfoConfig.getInstance().getToken()) && !LaunchUtils.needGuide(getActivity()))
            return;
        // 清除首次安装标记
        if (PreferenceUtils.get(getContext(), "firstInstall", true)) {
            PreferenceUtils.put(getContext(), "firstInstall", false);
        }
    }

    /**
     * Only strong biometrics count. canFingerprint becomes true only on BIOMETRIC_SUCCESS.
     * BIOMETRIC_ERROR_HW_UNAVAILABLE leaves the stored value as it was, and every other result
     * stores false.
     */
    private void checkBiometric(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                Log.e("checkBiometric", "有指纹权限");
                PreferenceUtils.put(getContext(), "canFingerprint", true);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.e("checkBiometric", "没有指纹识别模块");
                PreferenceUtils.put(getContext(), "canFingerprint", false);
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.e("checkBiometric", "生物认证当前不可用");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.e("checkBiometric", "没有录入指纹");
                PreferenceUtils.put(getContext(), "canFingerprint", false);
                break;
            default:
                Log.e("checkBiometric", "未知错误");
                PreferenceUtils.put(getContext(), "canFingerprint", false);
                break;
        }
    }


    @Override
    public void onBackPressed() {

        // A back press that DoubleClickHelper does not report as a double click only shows the
        // exit hint.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint);
            return;
        }

        // 退到后台
        moveTaskToBack(false);
        // moveTaskToBack(false) moves the task back only when this activity is its root. The
        // activities in ActivityStack are finished 300 ms later.
        postDelayed(() -> {
            ActivityStack.getInstance().finishAllActivities();
        }, 300);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning true marks the item as selected. An unknown id returns false, so the selection
        // does not change.
        switch (item.getItemId()) {
            case R.id.menu_home:
                viewPager.setCurrentItem(0);
                return true;
            case R.id.home_safe:
                viewPager.setCurrentItem(1);
                return true;
            case R.id.home_note:
                viewPager.setCurrentItem(2);
                return true;
            case R.id.home_me:
                viewPager.setCurrentItem(3);
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 已打开的首页收到新的 intent：之后的 index 与 onResume 的 login_success 都从它读取
        setIntent(intent);
        // getSerializable reads from the intent set just above. For example, start(context,
        // SafeFragment.class) gives index 1, so the pager shows page 1 and home_safe is selected.
        // A class that is missing or not in the adapter gives -1, which becomes page 0.
        int index = fragmentAdapter.getFragmentIndex(getSerializable("index"));
        if (index == -1) index = 0;
        viewPager.setCurrentItem(index);
        switch (index) {
            case 0:
                // setSelectedItemId also calls onNavigationItemSelected, which sets the same page
                // again.
                bottomNavigation.setSelectedItemId(R.id.menu_home);
                break;
            case 1:
                bottomNavigation.setSelectedItemId(R.id.home_safe);
                break;
            case 2:
                bottomNavigation.setSelectedItemId(R.id.home_note);
                break;
            case 3:
                bottomNavigation.setSelectedItemId(R.id.home_me);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps to the Me page once. The extra is then removed so that a later resume does not
        // jump again.
        if (getIntent().getBooleanExtra("login_success", false)) {
            viewPager.setCurrentItem(3);
            bottomNavigation.setSelectedItemId(R.id.home_me);
            getIntent().removeExtra("login_success");
        }
        // Runs on every resume, so enrollment changes made while the app was paused are picked up.
        checkBiometric(this);
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter and the listener so the pager and the navigation view stop
        // referring to the fragments and to this activity.
        viewPager.setAdapter(null);
        bottomNavigation.setOnNavigationItemSelectedListener(null);
        stopService(new Intent(this, AppLockerService.class));
        // Records in the static MyActivity.homeDestroyed flag that the home screen has been
        // destroyed.
        if (!MyActivity.homeDestroyed) {
            MyActivity.homeDestroyed = true;
        }
        super.onDestroy();
    }

}
