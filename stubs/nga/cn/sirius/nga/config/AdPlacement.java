/*
 * Stand-in for the channel's ad SDK (cn.sirius.nga): see NGAdSdk.
 */
package cn.sirius.nga.config;

public class AdPlacement {

    private String codeId;
    private int orientation;

    public String getCodeId() {
        return codeId;
    }

    public static class Builder {
        private final AdPlacement placement = new AdPlacement();

        public Builder setCodeId(String codeId) {
            placement.codeId = codeId;
            return this;
        }

        /**
         * 2 landscape, 1 portrait.
         */
        public Builder setOrientation(int orientation) {
            // This stub stores the orientation but never reads it, so it shapes no ad.
            placement.orientation = orientation;
            return this;
        }

        public AdPlacement build() {
            return placement;
        }
    }
}
