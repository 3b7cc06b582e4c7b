// Stand-in for the GDT (Tencent) ad SDK (not served): video playing options of an express ad.
package com.qq.e.ads.cfg;

public class VideoOption {
    public int autoPlayPolicy;
    public boolean autoPlayMuted, detailPageMuted;

    public static class Builder {
        final VideoOption option = new VideoOption();

        public Builder setAutoPlayPolicy(int policy) { option.autoPlayPolicy = policy; return this; }

        public Builder setAutoPlayMuted(boolean muted) { option.autoPlayMuted = muted; return this; }

        public Builder setDetailPageMuted(boolean muted) { option.detailPageMuted = muted; return this; }

        public VideoOption build() { return option; }
    }
}
