/*
 * Reads the app's label through ProjectApplication's context, which is set only once the
 * application's onCreate has run.
 */
package com.velvonex.base.utils;

import android.content.Context;

import com.velvonex.project.application.ProjectApplication;

public class PackageInfo {

    /**
     * The app's label.
     */
    public static String getApkName() {
        Context context = ProjectApplication.getContext();
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
