package com.velvonex.base.utils;

import com.velvonex.project.application.ProjectApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The channel config, the asset channel_config.json: app_id, channel_id, package_id, server_url
 * (the backend), privacy_url and the channel's params.
 */
public class ChannelConfigUtil {

    private static JSONObject config;

    /**
     * Read once; null when the asset can't be read.
     */
    public static synchronized JSONObject getConfig() {
        if (config == null) {
            try (InputStream in = ProjectApplication.getContext().getAssets().open("channel_config.json")) {
                config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    public static String getString(String key) {
        return getConfig().optString(key);
    }

    /**
     * Empty when the config can't be read, so that logging still works on the init failure path.
     */
    public static JSONObject getParamsConfig() {
        JSONObject config = getConfig();
        return config == null ? new JSONObject() : config.optJSONObject("params");
    }
}
