// Stand-in for the GroMore fallback splash request (network, app id, code id, app key).
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {
    public final String adnName, appId, codeId, appKey;

    public MediationSplashRequestInfo(String adnName, String appId, String codeId, String appKey) {
        this.adnName = adnName;
        this.appId = appId;
        this.codeId = codeId;
        this.appKey = appKey;
    }
}
