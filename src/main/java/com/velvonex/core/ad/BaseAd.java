package com.velvonex.core.ad;

import android.app.Activity;

/**
 * A channel's ad module; ChannelApi hands the page's ad calls to it.
 */
public abstract class BaseAd {

    public abstract void initAd(Activity activity, JhAdInitListener adInitListener);

    public abstract void showRewardVideoAd(Activity activity, String adVideoPosId, JhRewardVideoAdListener rewardVideoAdListener);
}
