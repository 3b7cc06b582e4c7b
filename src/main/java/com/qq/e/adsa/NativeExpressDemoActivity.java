/*
 * Loads one native express ad into a caller's container and reports its life to a BannerListener
 * and to EventTracker. loadExpress stores the activity, container and callback, then loadAd builds
 * the NativeExpressAD with this object as its listener. onADLoaded receives the result. A video ad
 * with autoPlayVideo set is preloaded, and mediaListener.onVideoCached attaches and renders it
 * later; any other ad is attached and rendered at once. onADClosed and close empty and hide the
 * container, and onNoAD reports error 1 to the callback.
 */
package com.qq.e.adsa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.adsa.utils.DownloadConfirmHelper;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import ads.util.BannerListener;
import ads.util.EventTracker;
import app.ads.api.MarketUtils;

import java.util.List;

public class NativeExpressDemoActivity implements NativeExpressAD.NativeExpressADListener {
    public static final String TAG = "NativeExpressDemoActivity";

    /**
     * When true, buildAdSize ignores expressWidth and requests MATCH_PARENT.
     */
    public boolean widthMatchParent;
    /**
     * When true, buildAdSize ignores expressHeight and requests WRAP_CONTENT.
     */
    public boolean heightWrapContent;
    public int expressHeight;
    public int expressWidth;
    public String appId = GDTUtils.APPID;
    public String posId = GDTUtils.NativeExpressPosID;

    /**
     * Both limits are passed unchanged to the ad request in loadAd.
     */
    public int minVideoDuration = 0;
    public int maxVideoDuration = 0;
    public NativeExpressAD nativeExpressAD;
    public NativeExpressADView expressAdView;
    public Activity activity;
    public ViewGroup adContainer;
    /**
     * Decides who attaches the view: onVideoCached when true, onADLoaded when false. onADLoaded
     * clears it for non-video ads.
     */
    public boolean autoPlayVideo;

    public BannerListener callback;

    // 视频模板广告的播放回调
    public NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoInit: "
                    + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long videoDuration) {
            MarketUtils.logTagged(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoStart: "
                    + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoPause: "
                    + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoComplete: "
                    + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
            MarketUtils.logTagged(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            MarketUtils.logTagged(TAG, "onVideoCached");
            // Attaching is deferred to this callback only for video ads loaded while autoPlayVideo
            // was set. The null check covers a cache event arriving after close or onDestroy.
            if (autoPlayVideo && expressAdView != null) { // 判断，只有设置了自动播放，并且拉取视频广告成功后，才展示广告
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(expressAdView);
                expressAdView.render();
            }
        }
    };

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        MarketUtils.logTagged(TAG, "onADLoaded: " + adList.size());
        // Frees the previously shown ad before it is replaced, so a second load does not leave two
        // live views.
        if (expressAdView != null) {
            expressAdView.destroy();
        }
        if (adContainer.getVisibility() != View.VISIBLE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        // loadAd requests a single ad, so the first entry is the one to show.
        expressAdView = adList.get(0);
        if (DownloadConfirmHelper.USE_CUSTOM_DIALOG) {
            expressAdView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
        }
        MarketUtils.logTagged(TAG, "onADLoaded, video info: " + describeAd(expressAdView));
        // Pattern type 2 is treated as video here and in describeAd; only these ads get the media
        // callbacks.
        if (expressAdView.getBoundData().getAdPatternType() == 2) { // 视频广告
            expressAdView.setMediaListener(mediaListener);

            // 自动播放时预加载视频
            if (autoPlayVideo) {
                expressAdView.preloadVideo();
            }
        } else { // onVideoCached将不会被调用
            // Non-video ads never fire onVideoCached, so the flag is cleared to make the block
            // below attach and render them right away.
            autoPlayVideo = false;
        }
        if (!autoPlayVideo) {
            adContainer.addView(expressAdView);
            expressAdView.render();
        }
        EventTracker.logLoadedEvent(activity, getPosId());
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        MarketUtils.logTagged(TAG, "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        MarketUtils.logTagged(TAG, "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        MarketUtils.logTagged(TAG, "onADExposure");
        EventTracker.logExpEvent(activity, getPosId());
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        MarketUtils.logTagged(TAG, "onADClicked");
        EventTracker.logClickEvent(activity, getPosId());
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        MarketUtils.logTagged(TAG, "onADClosed");
        // Removes and hides only when something is attached, so a second close event changes
        // nothing.
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        EventTracker.logCloseEvent(activity, getPosId());
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        MarketUtils.logTagged(TAG, "onADLeftApplication");
    }

    @Override
    public void onNoAD(AdError adError) {
        MarketUtils.logTagged(TAG ,String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(),
                adError.getErrorMsg()));
        EventTracker.logNoAdEvent(activity, getPosId());
        // The callback is optional. Error code 1 is the same value the other ad listeners pass on
        // failure.
        if(callback != null) {
            callback.onError(1);
        }
    }

    public void onDestroy() {
        if (expressAdView != null) {
            expressAdView.destroy();
        }
    }

    private ADSize buildAdSize() {
        // With loadExpress defaults (340 by 340, both flags true) this yields ADSize(MATCH_PARENT,
        // WRAP_CONTENT), that is (-1, -2); the 340 values matter only when a flag is false.
        int width = widthMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : expressWidth;
        int height = heightWrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : expressHeight;
        return new ADSize(width, height);
    }

    private int getMinVideoDuration() {
        return minVideoDuration;
    }

    private int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    private String getPosId() {
        return posId;
    }

    private void loadAd() {
        try {
            GDTUtils.hideSoftInput(activity);
            // Passing this registers the class as listener, so onADLoaded or onNoAD will follow
            // the request.
            nativeExpressAD = new NativeExpressAD(activity, buildAdSize(), getPosId(), this);
            // Video settings come from extras on the hosting activity's intent; with none set,
            // getVideoOption still builds its defaults.
            VideoOption videoOption = getVideoOption(activity.getIntent());
            if (videoOption != null) {
                nativeExpressAD.setVideoOption(videoOption);
            }
            nativeExpressAD.setMinVideoDuration(getMinVideoDuration());
            nativeExpressAD.setMaxVideoDuration(getMaxVideoDuration());
            // Requests exactly one ad, matching the single-view handling in onADLoaded.
            nativeExpressAD.loadAD(1);  // 获取一条广告
            EventTracker.logRequestEvent(activity, getPosId());
        } catch (NumberFormatException e) {
            MarketUtils.logTagged(TAG, "ad size invalid.");
            Toast.makeText(activity, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns null when there is no intent or the boolean extra none_option is true, leaving the
     * SDK defaults. Otherwise missing extras fall back to network 1, mute true and
     * detail_page_muted false.
     */
    public static VideoOption getVideoOption(Intent intent) {
        if (intent == null) {
            return null;
        }
        boolean noOption = intent.getBooleanExtra("none_option", false);
        if (noOption) {
            return null;
        }
        return new VideoOption.Builder()
                .setAutoPlayPolicy(intent.getIntExtra("network", 1))
                .setAutoPlayMuted(intent.getBooleanExtra("mute", true))
                .setDetailPageMuted(intent.getBooleanExtra("detail_page_muted", false))
                .build();
    }


    /**
     * Does nothing before an ad has loaded. The new width and height are stored, but with
     * widthMatchParent or heightWrapContent set, buildAdSize still ignores them.
     */
    private void updateSize(int width, int height) {
        if (expressAdView == null) {
            return;
        }
        try {
            expressHeight = height;
            expressWidth = width;
            expressAdView.setAdSize(buildAdSize());
            GDTUtils.hideSoftInput(activity);
        } catch (NumberFormatException e) {
            MarketUtils.logTagged(TAG, "ad size invalid.");
            Toast.makeText(activity, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a title, description and pattern-type summary for logging, and logs eCPM values as a
     * side effect. Returns null when the view has no bound data.
     */
    private String describeAd(NativeExpressADView adView) {
        AdData adData = adView.getBoundData();
        if (adData != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("title:");
            sb.append(adData.getTitle());
            sb.append(",");
            sb.append("desc:");
            sb.append(adData.getDesc());
            sb.append(",");
            sb.append("patternType:");
            sb.append(adData.getAdPatternType());
            if (adData.getAdPatternType() == 2) { // 视频广告
                sb.append(", video info: ");
                sb.append(describeVideoPlayer(adData.getProperty(AdData.VideoPlayer.class)));
            }
            MarketUtils.logTagged(TAG, "eCPM = " + adData.getECPM()
                    + " , eCPMLevel = " + adData.getECPMLevel() +
                    " , videoDuration = " + adData.getVideoDuration());
            return sb.toString();
        }
        return null;
    }

    /**
     * Formats state, duration and position, or returns null when the ad carries no video player.
     */
    private String describeVideoPlayer(AdData.VideoPlayer videoPlayer) {
        if (videoPlayer != null) {
            return "{state:" + videoPlayer.getVideoState()
                    + ",duration:" + videoPlayer.getDuration()
                    + ",position:" + videoPlayer.getCurrentPosition() + "}";
        }
        return null;
    }

    /**
     * The 340 size and the flags are reset on every call, so earlier changes to them do not carry
     * over to a new load.
     */
    public void loadExpress(Activity activity, ViewGroup container, BannerListener callback) {
        this.activity = activity;
        this.expressWidth = 340;
        this.expressHeight = 340;
        this.adContainer = container;
        this.callback = callback;
        autoPlayVideo = true;
        widthMatchParent = true;
        heightWrapContent = true;
        loadAd();
    }

    /**
     * Clears the container like onADClosed, and also destroys the current ad view.
     */
    public void close() {
        MarketUtils.logTagged(TAG, "close");
        if (adContainer != null && adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        if (expressAdView != null) {
            expressAdView.destroy();
        }
    }
}
