/*
 * Application entry that adds nothing to ProjectApplication's own start-up.
 */
package com.velvonex.shell;

import com.velvonex.project.application.ProjectApplication;

public class H5GameApplication extends ProjectApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
