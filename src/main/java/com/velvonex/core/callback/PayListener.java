/*
 * ChannelApi.pay's outcome; payFail carries no reason at all.
 */
package com.velvonex.core.callback;

public interface PayListener {
    void paySuccess(String orderId);

    void payFail();
}
