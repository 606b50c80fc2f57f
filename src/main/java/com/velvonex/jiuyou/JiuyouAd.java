/*
 * Sets up an ad SDK and then loads and shows rewarded video ads, turning SDK callbacks into calls
 * on the caller's listeners. Setup runs two asynchronous steps, init and then start, and reports
 * one success or failure to the caller. Each video request shows a loading dialog, loads an ad for
 * the current screen orientation, and sets an interaction listener before showing the ad.
 * Failures, shows, clicks and valid rewards are each sent to HttpHelperUtils.uploadAdLog with
 * their own type number: 0 for failures, 3 for show, 2 for click and 1 for a valid reward.
 */
package com.velvonex.jiuyou;

import android.app.Activity;
import android.os.Bundle;

import cn.sirius.nga.NGAdSdk;
import cn.sirius.nga.ad.NGAdBase;
import cn.sirius.nga.ad.NGRewardVideoAd;
import cn.sirius.nga.config.AdPlacement;
import cn.sirius.nga.config.NGAdConfig;

import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.LoadingDialog;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.core.ad.BaseAd;
import com.velvonex.core.ad.JhAdInitListener;
import com.velvonex.core.ad.JhRewardVideoAdListener;

public class JiuyouAd extends BaseAd {

    /**
     * Read once when the object is built, from the channel parameter "ad_app_id". The same value
     * is the SDK app id and the id sent in init failure reports.
     */
    private final String adAppId = ChannelConfigUtil.getParamsConfig().optString("ad_app_id");

    @Override
    public void initAd(Activity activity, JhAdInitListener adInitListener) {
        Log.d("JiuyouAdManager initAd");
        // Debug mode follows the app's own log switch, so SDK debugging is on exactly when
        // Log.enableLog() is true.
        NGAdSdk.init(activity, new NGAdConfig.Builder()
                .setAppId(adAppId)
                .setDebug(Log.enableLog())
                .build(), new NGAdSdk.Callback() {
            @Override
            public void success() {
                // Start is only called from init's success callback, so the caller hears
                // onAdInitSuccess only after both steps succeed.
                NGAdSdk.start(new NGAdSdk.Callback() {
                    @Override
                    public void success() {

                        Log.d("JiuyouAdManager initAd success");
                        adInitListener.onAdInitSuccess();
                    }

                    @Override
                    public void fail(int code, final String msg) {

                        Log.d("JiuyouAdManager initAd fail, code is " + code
                                + ", msg is " + msg);
                        // A start failure is reported in the same way as an init failure, so the
                        // caller gets one onAdInitFail whichever step failed.
                        HttpHelperUtils.
                                uploadAdLog(adAppId, 0, "initAd fail:"
                                        + msg + "code is " + code, "");
                        adInitListener.onAdInitFail(msg);

                    }
                });
            }

            @Override
            public void fail(int code, final String msg) {

                // Init failure: start is never called, and the failure is logged and uploaded with
                // type 0 before the caller is told.
                Log.d("JiuyouAdManager initAd fail, code is " + code
                        + ", msg is " + msg);
                HttpHelperUtils.
                        uploadAdLog(adAppId, 0,
                                "initAd fail:"
                                        + msg + "code is " + code, "");
                adInitListener.onAdInitFail(msg);

            }
        });
    }

    @Override
    public void showRewardVideoAd(final Activity activity, final String adVideoPosId, final JhRewardVideoAdListener rewardVideoAdListener) {

        Log.d("JiuyouAdManager loadAndShowRewardVideoAd:" + adVideoPosId);

        // Several paths dismiss this dialog: onError, onRewardVideoCached, onRewardVideoAdLoad and
        // onVideoError.
        LoadingDialog.showLoadingDialog(activity);

        // 2 = landscape, 1 = portrait
        AdPlacement placement = new AdPlacement.Builder()
                .setCodeId(adVideoPosId)
                .setOrientation(CommonUtils.isScreenOrientationLandscape(activity) ? 2 : 1)
                .build();

        // Each call creates a new ad native and loads again; no loaded ad is kept between calls.
        NGAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(
                placement,
                new NGAdBase.RewardVideoAdListener() {
                    // Load failure: the dialog is closed, a toast is shown and the SDK message is
                    // passed to onAdFailed.
                    @Override
                    public void onError(int code, String message) {

                        Log.d("JiuyouAdManager RewardVideoAdListener onError, code is:"
                                + code + " ,message is:" + message);
                        HttpHelperUtils.
                                uploadAdLog(adVideoPosId, 0,
                                        "onError,code is:"
                                                + code + " ,message is:" + message, "");
                        LoadingDialog.dismissLoadingDialog();
                        ToastUtil.getInstance(activity).showLongToast("视频加载失败,请稍后再试");
                        rewardVideoAdListener.onAdFailed(message);

                    }

                    // Only closes the dialog; showing happens in onRewardVideoAdLoad.
                    @Override
                    public void onRewardVideoCached(NGRewardVideoAd ad) {

                        Log.d("JiuyouAdManager RewardVideoAdListener onRewardVideoCached");
                        LoadingDialog.dismissLoadingDialog();

                    }

                    @Override
                    public void onRewardVideoAdLoad(final NGRewardVideoAd ad) {

                        Log.d("JiuyouAdManager RewardVideoAdListener onRewardVideoAdLoad");
                        LoadingDialog.dismissLoadingDialog();
                        // The listener is set before showRewardVideoAd is called, so the show,
                        // click and reward events of this ad reach the caller's listener.
                        ad.setRewardAdInteractionListener(new NGRewardVideoAd.RewardAdInteractionListener() {
                            @Override
                            public void onAdShow() {

                                Log.d("JiuyouAdManager RewardAdInteractionListener onAdShow");
                                // Type 3 is uploaded with each show, before the caller's
                                // onAdShowed.
                                HttpHelperUtils.
                                        uploadAdLog(adVideoPosId, 3, "", "");
                                rewardVideoAdListener.onAdShowed();

                            }

                            @Override
                            public void onAdVideoBarClick() {

                                Log.d("JiuyouAdManager RewardAdInteractionListener onAdVideoBarClick");
                                // Type 2 is uploaded with each bar click.
                                HttpHelperUtils.
                                        uploadAdLog(adVideoPosId, 2, "", "");
                                rewardVideoAdListener.onAdClicked();

                            }

                            @Override
                            public void onAdClose() {

                                Log.d("JiuyouAdManager RewardAdInteractionListener onAdClose");
                                // Close is passed on without an upload, whether or not a reward
                                // arrived.
                                rewardVideoAdListener.onAdClosed();

                            }

                            @Override
                            public void onVideoComplete() {

                                // Completion is only logged; the reward comes solely through
                                // onRewardArrived.
                                Log.d("JiuyouAdManager RewardAdInteractionListener onVideoComplete");

                            }

                            @Override
                            public void onVideoError() {

                                // Playback error takes the same path as a load error, but
                                // onAdFailed gets an empty message.
                                Log.d("JiuyouAdManager RewardAdInteractionListener onVideoError");
                                HttpHelperUtils.
                                        uploadAdLog(adVideoPosId, 0,
                                                "JiuyouAdManager RewardAdInteractionListener onVideoError", "");
                                LoadingDialog.dismissLoadingDialog();
                                ToastUtil.getInstance(activity).showLongToast("视频加载失败,请稍后再试");
                                rewardVideoAdListener.onAdFailed("");

                            }

                            @Override
                            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extra) {

                                Log.d("JiuyouAdManager RewardAdInteractionListener onRewardArrived" +
                                        ", isRewardValid is " + isRewardValid);
                                // Only a valid reward is uploaded (type 1) and passed on;
                                // onAdRewarded always gets an empty string, and rewardType and
                                // extra are not used. An invalid reward is only logged.
                                if (isRewardValid) {
                                    HttpHelperUtils.
                                            uploadAdLog(adVideoPosId, 1, "", "");
                                    rewardVideoAdListener.onAdRewarded("");
                                }

                            }

                            @Override
                            public void onSkippedVideo() {

                                // Skipping is only logged; the caller still gets onAdClosed when
                                // the ad closes.
                                Log.d("JiuyouAdManager RewardAdInteractionListener onSkippedVideo");

                            }
                        });

                        // The null check comes first so isReady is never called on a missing
                        // mediation manager; if the manager is missing or not ready, the ad is
                        // never shown.
                        if (ad.getMediationManager() != null && ad.getMediationManager().isReady()) {

                            ad.showRewardVideoAd(activity);

                        } else {

                            // Not-ready path: upload with type 0, toast, and onAdFailed with "no
                            // ready". The dialog was already dismissed above.
                            Log.d("JiuyouAdManager RewardAdInteractionListener no ready");
                            HttpHelperUtils.
                                    uploadAdLog(adVideoPosId, 0, "RewardAdInteractionListener no ready", "");
                            ToastUtil.getInstance(activity).showLongToast("视频加载失败,请稍后再试");
                            rewardVideoAdListener.onAdFailed("no ready");

                        }
                    }
                }
        );
    }
}
