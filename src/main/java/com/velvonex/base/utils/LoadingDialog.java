/*
 * Holds the shown dialog in one static field, so any caller can close it.
 */
package com.velvonex.base.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading dialog at a time, shown until dismissed.
 */
public class LoadingDialog {

    private static ProgressDialog dialog;

    public static void showLoadingDialog(Activity activity) {
        // Closes any earlier dialog first, so a second show never leaves one open without a
        // reference.
        dismissLoadingDialog();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        // Back can't close it; only dismissLoadingDialog does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
