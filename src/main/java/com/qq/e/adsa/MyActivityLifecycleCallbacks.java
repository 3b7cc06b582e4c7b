/*
 * Counts started activities to detect when the app returns from the background, and then shows an
 * ad. onActivityStopped and onActivityStarted share activityCount and lastStopTime. A stop that
 * brings the count to zero records the time. A later start seen at count zero, after a long enough
 * gap, shows either an interstitial through GDTUtils or a new SplashActivity, chosen by
 * interPopMode.
 */
package com.qq.e.adsa;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.control.core.AdSwitch;
import app.ads.api.MarketUtils;

import java.util.concurrent.atomic.AtomicInteger;

// 应用回到前台时展示插屏或开屏广告
public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started but not yet stopped; zero means none of the app's activities is
     * visible.
     */
    public AtomicInteger activityCount = new AtomicInteger(0);
    public long lastStopTime = 0;
    // interPopMode >= 1 弹出插屏，否则启动开屏
    public int interPopMode = GDTUtils.adMode;

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if(activity == null) {
            return;
        }
        MarketUtils.logTagged("mLifecycle stop", activityCount.get() + " " +  activity.getComponentName().getShortClassName());
        activityCount.getAndDecrement();
        // Only the stop that empties the count stamps the time. Moving between the app's own
        // activities starts the next one before the old one stops, so it never counts as leaving.
        if(activityCount.get() == 0) {
            lastStopTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if(activity == null) {
            return;
        }
        MarketUtils.logTagged("mLifecycle start", activityCount.get() + " " + activity.getClass().getSimpleName());
        // lastStopTime starts at 0, so on the first start the gap is the whole epoch time and this
        // is true; the other checks then decide.
        boolean isLongPause = System.currentTimeMillis() - lastStopTime > Constants.SPLASH_SHOW_TIME * DateUtils.SECOND_IN_MILLIS;
        // A count of zero means the app is coming back to the foreground. Activities whose simple
        // class name starts with Splash are skipped so a splash screen does not trigger another ad
        // over itself.
        if(activityCount.get() == 0 && isLongPause && !activity.getClass().getSimpleName().startsWith("Splash") && AdSwitch.getInstance().isAllowed(activity)) {
            if(interPopMode >= 1) {
                MarketUtils.logTagged("mLifecycle loadInterPop", activityCount.get() + " " + activity.getClass().getSimpleName());
                GDTUtils.getInstance(activity).loadInterPop(activity, null);
            } else {
                MarketUtils.logTagged("mLifecycle goSplash", activityCount.get() + " " + activity.getClass().getSimpleName());
                startSplash(activity);
            }
        }
        // Incremented only after the check, so the check sees the count from before this start.
        activityCount.getAndAdd(1);
    }

    private void startSplash(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra("needStartNext", false);
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
