/*
 * ChannelApi.login's outcome; the token is the backend's authorize code.
 */
package com.velvonex.core.callback;

public interface LoginListener {
    void onLoginSuccess(String token);

    void onLoginFail(int errorCode, String msg);
}
