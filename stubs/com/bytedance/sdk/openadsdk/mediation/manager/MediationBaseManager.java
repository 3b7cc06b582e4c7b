// Stand-in for the GroMore manager of a loaded ad: the stand-in network is the one bidder.
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.Collections;
import java.util.List;

public class MediationBaseManager {
    final MediationAdEcpmInfo info = new MediationAdEcpmInfo("pangle", "0");

    public List<MediationAdEcpmInfo> getMultiBiddingEcpm() { return Collections.singletonList(info); }

    public MediationAdEcpmInfo getBestEcpm() { return info; }

    public List<MediationAdEcpmInfo> getCacheList() { return Collections.emptyList(); }
}
