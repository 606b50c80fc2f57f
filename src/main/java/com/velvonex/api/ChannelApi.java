/*
 * Singleton facade the game page calls for the channel SDK. It keeps the current Activity, the ad
 * module, the logged-in user and the logout listener between calls. init must succeed before the
 * ad methods, because the ad module is created there. Login, reports and pay go through
 * HttpHelperUtils.post, whose callbacks come back on the main thread, and every report and pay
 * body carries the user that onLoginResponse last stored.
 */
package com.velvonex.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.core.ad.BaseAd;
import com.velvonex.core.ad.JhAdInitListener;
import com.velvonex.core.ad.JhRewardVideoAdListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.jiuyou.JiuyouAd;

/**
 * The channel SDK's entry: init, account, pay, reports, ads, app info and the Activity's
 * lifecycle. Account, pay and reports go to the backend at the channel config's server_url.
 */
public class ChannelApi {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this state.
     */
    private static final ChannelApi INSTANCE = new ChannelApi();

    /**
     * Set by init and replaced by each lifecycle callback; showPrivacy starts its Intent from it.
     */
    private Activity activity;
    /**
     * Created only on a successful init; initAd and showRewardVideoAd hand their calls to it.
     */
    private BaseAd ad;
    /**
     * Stored by onLoginResponse and cleared by logout; serialized into every report and pay body.
     */
    private UserInfo userInfo;
    private LogoutListener logoutListener;

    private ChannelApi() {
    }

    public static ChannelApi getInstance() {
        return INSTANCE;
    }

    /**
     * Fails with code -1 when the channel config can't be read.
     */
    public void init(Activity activity, InitListener listener) {
        this.activity = activity;
        // getConfig answers null when the asset can't be read, and the rest of the SDK reads the
        // config through getString, so init stops here and leaves the ad module unset.
        if (ChannelConfigUtil.getConfig() == null) {
            listener.initFail(-1, "channel config can't be read");
            return;
        }
        ad = new JiuyouAd();
        Log.d("ChannelApi init success");
        listener.initSuccess();
    }

    /**
     * Asks the user; confirm gives exitSuccess, cancel exitCancel.
     */
    public void exit(Activity activity, ExitListener listener) {
        // Built on the Activity passed in, not the stored one, and returns at once; the answer
        // arrives later through the listener.
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("确定", (dialog, which) -> listener.exitSuccess())
                .setNegativeButton("取消", (dialog, which) -> listener.exitCancel())
                .show();
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Signs in through the backend, which issues an authorize code for this app.
     */
    public void login(LoginListener listener) {
        // The body holds only the app's ids; on status 1 onLoginSuccess receives data's
        // authorize_code, or an empty string when that key is absent (optString).
        HttpHelperUtils.post("/login", HttpHelperUtils.body(), result -> {
            if (result.getStatusCode() == 1) {
                listener.onLoginSuccess(result.getData().optString("authorize_code"));
            } else {
                // When the backend can't be reached, the code is -1 and the message is the
                // exception's text.
                listener.onLoginFail(result.getStatusCode(), result.getMessage());
            }
        });
    }

    public void onLoginResponse(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Drops the user; the logout listener hears success when one was logged in, fail otherwise.
     */
    public void logout() {
        // Read before clearing: a first logout after login reports success, and a second one in a
        // row reports fail because userInfo is already null.
        boolean loggedIn = userInfo != null;
        userInfo = null;
        if (logoutListener == null) {
            return;
        }
        if (loggedIn) {
            logoutListener.onLogoutSuccess();
        } else {
            logoutListener.onLogoutFail();
        }
    }

    /**
     * type: 1 enter server, 2 create role, 3 level up.
     */
    public void uploadRoleInfo(Role role, int type) {
        // Fire and forget: with a null callback, post only logs the answer. Before login,
        // toJson(null) gives null and JSONObject.put drops the user key.
        HttpHelperUtils.post("/role", HttpHelperUtils.body("type", type, "role", HttpHelperUtils.toJson(role),
                "user", HttpHelperUtils.toJson(userInfo)), null);
    }

    public void uploadBehaviorLog(String topBehavior, String subBehavior, String extendData) {
        HttpHelperUtils.post("/behavior", HttpHelperUtils.body("top_behavior", topBehavior, "sub_behavior", subBehavior,
                "extend_data", extendData, "user", HttpHelperUtils.toJson(userInfo)), null);
    }

    public void onBuyGift(Order order) {
        HttpHelperUtils.post("/gift", HttpHelperUtils.body("order", HttpHelperUtils.toJson(order),
                "user", HttpHelperUtils.toJson(userInfo)), null);
    }

    /**
     * The backend's billing decides; paySuccess gets its order id.
     */
    public void pay(Order order, PayListener listener) {
        // Any status but 1, including -1 for an unreachable backend, ends in payFail with no code
        // or message.
        HttpHelperUtils.post("/pay", HttpHelperUtils.body("order", HttpHelperUtils.toJson(order),
                "user", HttpHelperUtils.toJson(userInfo)), result -> {
            if (result.getStatusCode() == 1) {
                listener.paySuccess(result.getData().optString("order_id"));
            } else {
                listener.payFail();
            }
        });
    }

    public void showPrivacy() {
        // Opens privacy_url with whatever app handles ACTION_VIEW for it, from the most recent
        // Activity that init or a lifecycle callback recorded.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ChannelConfigUtil.getString("privacy_url"))));
    }

    /**
     * The display cutout's top inset of the context's window; 0 when there is none.
     */
    public int getNotchScreenHeight(Context context) {
        // getRootWindowInsets is null until the decor view is attached, and getDisplayCutout is
        // null without a cutout; both give 0. The result is in pixels.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public String getChannelId() {
        return ChannelConfigUtil.getString("channel_id");
    }

    public String getAppId() {
        return ChannelConfigUtil.getString("app_id");
    }

    public String getPackageId() {
        return ChannelConfigUtil.getString("package_id");
    }

    public void initAd(Activity activity, JhAdInitListener listener) {
        // Needs the ad module from a successful init.
        ad.initAd(activity, listener);
    }

    public void showRewardVideoAd(Activity activity, String adVideoPosId, JhRewardVideoAdListener listener) {
        ad.showRewardVideoAd(activity, adVideoPosId, listener);
    }

    /**
     * Each lifecycle callback keeps the current Activity and is logged.
     */
    private void onLifecycle(Activity activity, String event) {
        // Every lifecycle callback funnels here, so the stored Activity is the one from the latest
        // of init and these callbacks; the log line shows only when enable_log is set.
        this.activity = activity;
        Log.d("ChannelApi " + event + " " + activity);
    }

    public void onCreate(Activity activity) {
        onLifecycle(activity, "onCreate");
    }

    public void onStart(Activity activity) {
        onLifecycle(activity, "onStart");
    }

    public void onRestart(Activity activity) {
        onLifecycle(activity, "onRestart");
    }

    public void onResume(Activity activity) {
        onLifecycle(activity, "onResume");
    }

    public void onPause(Activity activity) {
        onLifecycle(activity, "onPause");
    }

    public void onStop(Activity activity) {
        onLifecycle(activity, "onStop");
    }

    public void onDestroy(Activity activity) {
        onLifecycle(activity, "onDestroy");
    }

    public void onNewIntent(Activity activity, Intent intent) {
        onLifecycle(activity, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        onLifecycle(activity, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        onLifecycle(activity, "onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        onLifecycle(activity, "onConfigurationChanged " + newConfig);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        onLifecycle(activity, "onSaveInstanceState");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onLifecycle(activity, "onRequestPermissionsResult " + requestCode);
    }
}
