package com.velvonex.shell.utils;

import com.velvonex.base.utils.Log;

/**
 * The shell's log, written through the SDK's.
 */
public class LogUtil {

    public static void d(String msg) {
        Log.d(msg);
    }

    public static void e(String msg) {
        Log.e(msg);
    }
}
