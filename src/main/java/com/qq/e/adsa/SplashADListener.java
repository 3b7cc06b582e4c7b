/*
 * Handles splash ad events: it logs them through EventTracker and moves on to a target activity
 * when the splash ends or fails. The constructor records startTime. onADDismissed goes straight to
 * the target. onNoAD either reports error 1 to a BannerListener or waits out the rest of a 2000 ms
 * minimum before jumping. goToTargetActivity hides the container and starts the target class.
 */
package com.qq.e.adsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import ads.util.BannerListener;
import ads.util.EventTracker;

public class SplashADListener implements com.qq.e.ads.splash.SplashADListener {
	public int timeoutMs = 2000; // 最大等待2s
	public long startTime = 0;
	public Activity activity;
	public Handler handler = new Handler(Looper.getMainLooper());

	public ViewGroup container;
	public BannerListener callback;
	/**
	 * Copied from GDTUtils.targetClass when the object is created; later changes to the static
	 * value do not change which class is started.
	 */
	public Class targetClass = GDTUtils.targetClass;

	public SplashADListener(Activity activity, final ViewGroup container, BannerListener callback) {
		this.activity = activity;
		this.container = container;
		this.callback = callback;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Static entry used by the delayed Runnable in onNoAD.
	 */
	public static void jumpTo(SplashADListener listener) {
		listener.goToTargetActivity();
	}

	@Override
	public void onADClicked() {
		Log.i("AD_DEMO", "SplashADClicked clickUrl");
		EventTracker.logClickEvent(activity, GDTUtils.SplashPosID);
	}

	/**
	 * 倒计时回调，返回广告还将被展示的剩余时间。
	 * 
	 * @param millisUntilFinished
	 *            剩余毫秒数
	 */
	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
		EventTracker.logEventValue(activity, "GDT_SPLASH_TICK", String.valueOf(millisUntilFinished));
	}

	@Override
	public void onADExposure() {
		Log.i("AD_DEMO", "SplashADExposure");
		EventTracker.logExpEvent(activity, GDTUtils.SplashPosID);
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
		EventTracker.logShowEvent(activity, GDTUtils.SplashPosID);
	}

	@Override
	public void onADLoaded(long expireTimestamp) {
		EventTracker.logLoadedEvent(activity, GDTUtils.SplashPosID);
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		goToTargetActivity();
		EventTracker.logCloseEvent(activity, GDTUtils.SplashPosID);
	}

	@Override
	public void onNoAD(AdError error) {
		Log.i(
				"AD_DEMO",
				String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
						error.getErrorMsg()));
		// Keeps the splash up for at least timeoutMs in total. A failure after 500 ms waits
		// another 1500 ms; one after 2500 ms jumps at once (delay 0).
		long loadCost = System.currentTimeMillis() - startTime;
		long delay = loadCost > timeoutMs ? 0 : timeoutMs - loadCost;
		// With a callback the caller decides what happens next and no jump is scheduled.
		if(callback != null) {
			callback.onError(1);
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					jumpTo(SplashADListener.this);
				}
			}, delay);
		}
		EventTracker.logNoAdEvent(activity, GDTUtils.SplashPosID);
	}

	// 隐藏广告容器并跳转到目标页面
	private void goToTargetActivity() {
		// The container is hidden even when no target class is set.
		container.setVisibility(View.GONE);
		if(GDTUtils.targetClass != null) {
			activity.startActivity(new Intent(activity, targetClass));
			// Finishing the splash activity means Back from the target does not return to it.
			activity.finish();
		}
	}
}
