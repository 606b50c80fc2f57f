/*
 * Stand-in for the channel's ad SDK (cn.sirius.nga): see NGAdSdk.
 */
package cn.sirius.nga.ad;

import android.app.Activity;
import android.os.Bundle;

public class NGRewardVideoAd {

    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extra);

        void onSkippedVideo();
    }

    public static class MediationManager {
        public boolean isReady() {
            return true;
        }
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationManager getMediationManager() {
        return new MediationManager();
    }

    /**
     * Plays through: show, video complete, a valid reward, close.
     */
    public void showRewardVideoAd(Activity activity) {
        // This stub shows no ad and fires every callback at once, where the real SDK reports them
        // as its ad plays.
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardArrived(true, 0, new Bundle());
        listener.onAdClose();
    }
}
