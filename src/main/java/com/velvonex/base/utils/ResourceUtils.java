/*
 * Each lookup goes through the application context's resources and package name.
 */
package com.velvonex.base.utils;

import android.content.Context;

import com.velvonex.project.application.ProjectApplication;

/**
 * Resource ids looked up by name in the app's package.
 */
public class ResourceUtils {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    /**
     * getIdentifier answers 0 when no resource has that name and type, so callers get 0 instead of
     * an exception.
     */
    private static int getIdentifier(String name, String type) {
        Context context = ProjectApplication.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
