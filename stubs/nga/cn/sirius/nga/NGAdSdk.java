/*
 * Stand-in for the channel's ad SDK (cn.sirius.nga), which no registry serves: only the members
 * JiuyouAd calls. It serves no ads; it answers from its input, synchronously.
 */
package cn.sirius.nga;

import android.app.Activity;
import android.content.Context;

import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;

public class NGAdSdk {

    private static boolean initialized;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * Fails for an empty app id.
     */
    public static void init(Context context, NGAdConfig config, Callback callback) {
        initialized = !config.getAppId().isEmpty();
        if (initialized) {
            callback.success();
        } else {
            callback.fail(1001, "empty app id");
        }
    }

    /**
     * Succeeds only after init.
     */
    public static void start(Callback callback) {
        if (initialized) {
            callback.success();
        } else {
            callback.fail(1002, "not initialized");
        }
    }

    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static class AdManager {
        public AdNative createAdNative(Activity activity) {
            return new AdNative();
        }
    }

    public static class AdNative {
        /**
         * An empty code id is an error; otherwise the ad is cached and loaded, ready to show.
         */
        public void loadRewardVideoAd(AdPlacement placement, NGAdBase.RewardVideoAdListener listener) {
            if (placement.getCodeId().isEmpty()) {
                listener.onError(2001, "empty code id");
                return;
            }
            NGRewardVideoAd ad = new NGRewardVideoAd();
            listener.onRewardVideoCached(ad);
            listener.onRewardVideoAdLoad(ad);
        }
    }
}
