// Stand-in for the GroMore mediation request options.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public MediationSplashRequestInfo splashRequestInfo;
    public MediationNativeToBannerListener nativeToBannerListener;
    public boolean bidNotify, useSurfaceView, muted, allowShowCloseBtn;
    public float volume;

    public static class Builder {
        final MediationAdSlot m = new MediationAdSlot();

        public Builder setMediationSplashRequestInfo(MediationSplashRequestInfo info) { m.splashRequestInfo = info; return this; }

        public Builder setBidNotify(boolean b) { m.bidNotify = b; return this; }

        public Builder setUseSurfaceView(boolean b) { m.useSurfaceView = b; return this; }

        public Builder setMuted(boolean b) { m.muted = b; return this; }

        public Builder setVolume(float v) { m.volume = v; return this; }

        public Builder setAllowShowCloseBtn(boolean b) { m.allowShowCloseBtn = b; return this; }

        public Builder setMediationNativeToBannerListener(MediationNativeToBannerListener l) { m.nativeToBannerListener = l; return this; }

        public MediationAdSlot build() { return m; }
    }
}
