/*
 * Picks the first screen at launch. Without the stored agreement flag it opens
 * AuthorizationActivity and finishes; with it, it starts the splash activity from the
 * com.qq.e.adsa package. initActivity closes an extra launcher-started copy when the task already
 * has a different root. The back key is ignored and the system bars are hidden.
 */
package com.obteza.applocker.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.locker.core.util.PreferenceUtils;

/**
 * @Description 实现一个闪屏页
 */
public final class SplashActivity extends MyActivity {
    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    @Override
    public void initView() {
        boolean isAgree = PreferenceUtils.getBoolean(getContext(), "agreeToPrivacyAndUserAgreement", false);
        if (!isAgree){
            AuthorizationActivity.start(getContext());
            finish();
        } else {
            SplashActivity.startAdSplash(getActivity());
        }
    }

    @Override
    public void initData() {}

    @Override
    public void onBackPressed() {
        /*屏蔽返回键*/
    }

    @Override
    public void initActivity() {
        /*不是任务栈根部且由桌面图标启动时直接关闭，回到已打开的页面*/
        if (!isTaskRoot()) {
            // A launcher MAIN intent reaching an instance that is not the task root means the app
            // is already open, so it finishes before super.initActivity runs and returns the user
            // to the open screen.
            final Intent intent = getIntent();
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                    finish();
                    return;
                }
            }
        }
        super.initActivity();
    }

    @Deprecated
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        // 隐藏状态栏和导航栏
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);

    }
    /*start activity 开始广告页SplashActivity*/
    public static void startAdSplash(Activity activity){
        Intent intent = new Intent(activity, com.qq.e.adsa.SplashActivity.class);
        // Passes needStartNext as true to the receiving activity; unlike the agreement branch,
        // this activity is not finished here.
        intent.putExtra("needStartNext",true);
        activity.startActivity(intent);
    }
}
