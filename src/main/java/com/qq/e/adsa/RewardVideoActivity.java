/*
 * Loads a rewarded video ad and shows it as soon as it loads, relaying the outcome to an
 * AdCallback. loadReward resets the per-ad flags and starts the request. onADLoad marks the ad
 * loaded and calls showReward, which shows it only if it is loaded, not yet shown and still valid.
 * onReward stores reward data through Settings2 and reports the reward. onADClose then calls
 * goNext with whether a reward was earned.
 */
package com.qq.e.adsa;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.adsa.utils.DownloadConfirmHelper;
import com.qq.e.comm.util.AdError;

import ads.util.AdCallback;
import ads.util.Settings2;
import ads.util.ToastUtil;

import java.util.Map;

public class RewardVideoActivity implements RewardVideoADListener{
    public static final String LOG_TAG = "RewardVideoActivity";
    public boolean adLoaded;
    public boolean videoCached;
    public AdCallback rewardListener;
    public RewardVideoAD rewardVideoAD;
    public boolean rewarded;
    public Activity activity;

    private String getPosId() {
        return GDTUtils.RewardVideoADPosIDSupportH;
    }

    public void loadReward(Activity activity, AdCallback rewardListener) {
        this.activity = activity;
        this.rewardListener = rewardListener;
        // GDTUtils.RewardVolumeOn is passed through as the ad's final constructor argument.
        rewardVideoAD = new RewardVideoAD(activity, getPosId(), this, GDTUtils.RewardVolumeOn);
        // Flags are reset before loadAD so state from a previous ad cannot satisfy showReward or
        // goNext for this one.
        adLoaded = false;
        videoCached = false;
        rewarded = false;
        rewardVideoAD.loadAD();
    }

    @Override
    public void onADLoad() {
        adLoaded = true;
        Log.d(LOG_TAG, "eCPM = " + rewardVideoAD.getECPM() +
                " , eCPMLevel = " + rewardVideoAD.getECPMLevel());
        if(DownloadConfirmHelper.USE_CUSTOM_DIALOG){
            rewardVideoAD.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }
        // Shows right away instead of waiting for onVideoCached; videoCached is recorded but never
        // checked.
        showReward();
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
        Log.i(LOG_TAG, "onVideoCached");
    }

    @Override
    public void onADShow() {
        Log.i(LOG_TAG, "onADShow");
    }

    @Override
    public void onADExpose() {
        Log.i(LOG_TAG, "onADExpose");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        Log.i(LOG_TAG, "onReward");
        // Saves GDTUtils.rewardTimes and the current time in milliseconds, stored as a string,
        // under two Settings2 keys.
        Settings2.save(activity, "MD_GDT_REWARD_TIMES", GDTUtils.rewardTimes);
        Settings2.save(activity, "MD_GDT_REWARD_DATE", String.valueOf(System.currentTimeMillis()));
        rewarded = true;
        rewardListener.reward(true, 1,"");
    }

    @Override
    public void onADClick() {
        String clickUrl = rewardVideoAD.getExtraInfo().get("clickUrl").toString();
        Log.i(LOG_TAG, "onADClick clickUrl: " + clickUrl);
    }

    @Override
    public void onVideoComplete() {
        Log.i(LOG_TAG, "onVideoComplete");
    }

    @Override
    public void onADClose() {
        Log.i(LOG_TAG, "onADClose");
        // rewarded stays false when the user closes before onReward fires, so goNext learns
        // whether the video earned its reward.
        rewardListener.goNext(rewarded);
    }

    @Override
    public void onError(AdError adError) {
        if (rewardListener != null) {
            rewardListener.onError(1);
        }
    }

    public void showReward() {
        // Each failed check only shows a toast and returns; the callback is not told.
        if (!adLoaded || rewardVideoAD == null) {
            ToastUtil.showWithDuration(activity, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG);
            return;
        }
        if (rewardVideoAD.hasShown()) {
            ToastUtil.showWithDuration(activity, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG);
            return;
        }
        // onShow is sent to the callback just before the ad is displayed, and only for a valid ad.
        if (rewardVideoAD.isValid()) {
            rewardListener.onShow();
            rewardVideoAD.showAD();
        } else {
            ToastUtil.showWithDuration(activity, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG);
        }
    }
}
