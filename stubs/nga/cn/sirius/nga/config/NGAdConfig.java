/*
 * Stand-in for the channel's ad SDK (cn.sirius.nga): see NGAdSdk.
 */
package cn.sirius.nga.config;

public class NGAdConfig {

    private String appId;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private final NGAdConfig config = new NGAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            // This stub stores the debug flag but never reads it, so it changes nothing.
            config.debug = debug;
            return this;
        }

        public NGAdConfig build() {
            return config;
        }
    }
}
