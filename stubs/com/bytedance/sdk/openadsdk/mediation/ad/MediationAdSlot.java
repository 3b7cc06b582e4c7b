// Stand-in for the GroMore mediation request options.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public MediationSplashRequestInfo splashRequestInfo;
    public MediationNativeToBannerListener nativeToBannerListener;
    public boolean bidNotify, useSurfaceView, muted, allowShowCloseBtn;
    public float volume;

    public static class Builder {
        final MediationAdSlot slot = new MediationAdSlot();

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) { slot.splashRequestInfo = info; return this; }

        public Builder setBidNotify(boolean b) { slot.bidNotify = b; return this; }

        public Builder setUseSurfaceView(boolean b) { slot.useSurfaceView = b; return this; }

        public Builder setMuted(boolean b) { slot.muted = b; return this; }

        public Builder setVolume(float v) { slot.volume = v; return this; }

        public Builder setAllowShowCloseBtn(boolean b) { slot.allowShowCloseBtn = b; return this; }

        public Builder setMediationNativeToBannerListener(MediationNativeToBannerListener l) { slot.nativeToBannerListener = l; return this; }

        public MediationAdSlot build() { return slot; }
    }
}
