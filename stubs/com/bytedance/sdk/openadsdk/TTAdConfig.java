// Stand-in for the Pangle/CSJ SDK's TTAdConfig: holds what the builder was given.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public String appId;
    public String appName;
    public String keywords;
    public int[] directDownloadNetworkType;
    public boolean useMediation;
    public TTCustomController customController;

    public void setCustomController(TTCustomController controller) {
        customController = controller;
    }

    public static class Builder {
        final TTAdConfig cfg = new TTAdConfig();

        public Builder appId(String id) { cfg.appId = id; return this; }

        public Builder appName(String name) { cfg.appName = name; return this; }

        /**
         * This stub drops the values passed to titleBarTheme, allowShowNotify, debug and
         * supportMultiProcess, whereas the Pangle SDK's builder applies them.
         */
        public Builder titleBarTheme(int theme) { return this; }

        public Builder allowShowNotify(boolean allow) { return this; }

        public Builder debug(boolean debug) { return this; }

        public Builder directDownloadNetworkType(int... types) { cfg.directDownloadNetworkType = types; return this; }

        public Builder useMediation(boolean use) { cfg.useMediation = use; return this; }

        public Builder supportMultiProcess(boolean support) { return this; }

        public Builder keywords(String words) { cfg.keywords = words; return this; }

        public TTAdConfig build() { return cfg; }
    }
}
