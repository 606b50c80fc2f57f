package com.velvonex.base.network;

import android.os.Handler;
import android.os.Looper;

import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * The backend calls. Each POSTs a JSON body that carries the app's ids to the config's server_url
 * and answers {"code":1,"msg":"","data":{...}}, code 1 meaning success.
 */
public class HttpHelperUtils {

    public interface Callback {
        void onResult(HttpResult result);
    }

    /**
     * The game of this app; data.h5_game.url is its page.
     */
    public static void getMicroGameUrl(Callback callback) {
        post("/game/url", body(), callback);
    }

    /**
     * type: 0 failure, 1 reward, 2 click, 3 show.
     */
    public static void uploadAdLog(String id, int type, String message, String extra) {
        post("/ad/log", body("id", id, "type", type, "message", message, "extra", extra), null);
    }

    /**
     * The app's ids followed by the given key, value pairs.
     */
    public static JSONObject body(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            body.put("app_id", ChannelConfigUtil.getString("app_id"));
            body.put("channel_id", ChannelConfigUtil.getString("channel_id"));
            body.put("package_id", ChannelConfigUtil.getString("package_id"));
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * A bean's fields as JSON; null for null.
     */
    public static JSONObject toJson(Object bean) {
        if (bean == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            for (Field field : bean.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    json.put(field.getName(), field.get(bean));
                }
            }
        } catch (JSONException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends off the main thread; the callback, when given, gets the answer on the main thread, with
     * status code -1 when the backend can't be reached or answers no JSON.
     */
    public static void post(String path, JSONObject body, Callback callback) {
        String url = ChannelConfigUtil.getString("server_url") + path;
        new Thread(() -> {
            HttpResult result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    result = new HttpResult(answer.optInt("code"), answer.optString("msg"), answer.optJSONObject("data"));
                }
            } catch (Exception e) {
                result = new HttpResult(-1, e.toString(), null);
            }
            Log.d("HttpHelperUtils " + path + " answered " + result.getStatusCode() + " " + result.getMessage());
            if (callback != null) {
                HttpResult answer = result;
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answer));
            }
        }).start();
    }
}
