/*
 * Stand-in for the channel's ad SDK (cn.sirius.nga): see NGAdSdk.
 */
package cn.sirius.nga.ad;

public interface NGAdBase {

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoCached(NGRewardVideoAd ad);

        void onRewardVideoAdLoad(NGRewardVideoAd ad);
    }
}
