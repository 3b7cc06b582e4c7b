// Stand-in for the GroMore listener that turns a native ad into a banner view; by default it makes none.
package com.bytedance.sdk.openadsdk.mediation.ad;

import android.view.View;

public abstract class MediationNativeToBannerListener {
    public View getMediationBannerViewFromNativeAd(IMediationNativeAdInfo nativeAd) {
        return null;
    }
}
