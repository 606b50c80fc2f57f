/*
 * Reward video events from the ad module, passed through ChannelApi.showRewardVideoAd.
 */
package com.velvonex.core.ad;

public interface JhRewardVideoAdListener {
    void onAdShowed();

    void onAdFailed(String msg);

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded(String rewardInfo);
}
