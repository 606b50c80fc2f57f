package com.velvonex.shell.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class NetWorkUtil {

    /**
     * "wifi", "mobile" or "other" for a connected network; "unavailable" when there is none.
     */
    public static String getCurrentNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unavailable";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    /**
     * Xiaomi Pad 7: models 2410CRP4CG (global) and 2410CRP4CC (China).
     */
    public static boolean isXiaomiPad7() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.startsWith("2410CRP4C");
    }
}
