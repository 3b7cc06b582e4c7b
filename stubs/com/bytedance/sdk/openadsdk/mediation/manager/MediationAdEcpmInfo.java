// Stand-in for the GroMore bidding info of one network's ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    public final String sdkName, ecpm;

    public MediationAdEcpmInfo(String sdkName, String ecpm) {
        this.sdkName = sdkName;
        this.ecpm = ecpm;
    }

    public String getCustomSdkName() { return sdkName; }

    /**
     * Always 1 here, whatever ad was loaded.
     */
    public int getReqBiddingType() { return 1; }

    public String getEcpm() { return ecpm; }

    public String getLevelTag() { return ""; }

    public String getErrorMsg() { return ""; }
}
