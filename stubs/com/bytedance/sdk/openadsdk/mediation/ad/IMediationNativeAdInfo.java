// Stand-in for the GroMore native ad data handed to a native-to-banner listener.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationNativeAdInfo {
}
