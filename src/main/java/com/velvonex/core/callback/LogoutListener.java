/*
 * Set through ChannelApi.setLogoutListener and called by logout.
 */
package com.velvonex.core.callback;

public interface LogoutListener {
    void onLogoutSuccess();

    void onLogoutFail();
}
