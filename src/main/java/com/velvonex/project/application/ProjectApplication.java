package com.velvonex.project.application;

import android.app.Application;
import android.content.Context;

/**
 * The SDK's application: onCreate hands the application context to the SDK's static utils.
 */
public class ProjectApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
