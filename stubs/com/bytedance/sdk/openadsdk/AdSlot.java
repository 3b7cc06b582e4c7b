// Stand-in for the Pangle/CSJ SDK's ad request (AdSlot): holds what the builder was given.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    public String codeId;
    public int adCount = 1;
    public int imgWidth, imgHeight, orientation;
    public float expressWidth, expressHeight;
    public String userId, mediaExtra;
    public MediationAdSlot mediationAdSlot;

    public String getCodeId() { return codeId; }

    public int getAdCount() { return adCount; }

    public static class Builder {
        final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }

        /**
         * The flag is dropped in this stub; the Pangle SDK keeps it on the slot.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }

        public Builder setAdCount(int count) { slot.adCount = count; return this; }

        public Builder setImageAcceptedSize(int w, int h) { slot.imgWidth = w; slot.imgHeight = h; return this; }

        public Builder setExpressViewAcceptedSize(float w, float h) { slot.expressWidth = w; slot.expressHeight = h; return this; }

        public Builder setUserID(String id) { slot.userId = id; return this; }

        public Builder setMediaExtra(String extra) { slot.mediaExtra = extra; return this; }

        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }

        public Builder setMediationAdSlot(MediationAdSlot m) { slot.mediationAdSlot = m; return this; }

        public AdSlot build() { return slot; }
    }
}
