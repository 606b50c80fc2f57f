package com.velvonex.shell.utils;

import com.tencent.bugly.crashreport.CrashReport;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.project.application.ProjectApplication;

/**
 * Crash reports by Bugly under the channel config's app id, uploaded to the config's backend.
 */
public class BuglyUtil {

    public static void init() {
        CrashReport.setServerUrl(ChannelConfigUtil.getString("server_url") + "/bugly");
        CrashReport.initCrashReport(ProjectApplication.getContext(), ChannelConfigUtil.getString("app_id"), Log.enableLog());
    }
}
