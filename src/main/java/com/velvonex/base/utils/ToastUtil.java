/*
 * Each getInstance call wraps the given context in a new object; nothing is cached, and every
 * toast uses the long duration.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private final Context context;

    private ToastUtil(Context context) {
        this.context = context;
    }

    public static ToastUtil getInstance(Context context) {
        return new ToastUtil(context);
    }

    public void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
