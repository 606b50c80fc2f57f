package com.velvonex.base.utils;

/**
 * The SDK's log; it writes only when the channel config's params set enable_log.
 */
public class Log {

    private static final String TAG = "VelvonexSDK";

    public static boolean enableLog() {
        return ChannelConfigUtil.getParamsConfig().optBoolean("enable_log");
    }

    public static void d(String msg) {
        if (enableLog()) {
            android.util.Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (enableLog()) {
            android.util.Log.e(TAG, msg);
        }
    }
}
