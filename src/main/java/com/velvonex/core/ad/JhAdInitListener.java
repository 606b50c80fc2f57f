/*
 * Outcome of ad module init, passed through ChannelApi.initAd.
 */
package com.velvonex.core.ad;

public interface JhAdInitListener {
    void onAdInitSuccess();

    void onAdInitFail(String msg);
}
