/*
 * Routes JSON messages from the page's JavaScript bridge to ChannelApi and reports results back by
 * calling named JavaScript functions. Each message has the shape
 * {"data":{"function":…,"body":{…},"callback":…}}. getMessage answers two query functions
 * synchronously with a JSON string, while postMessage dispatches actions whose outcomes arrive
 * later through SDK listeners. Those listeners build a reply with makeCallbackParams and pass it
 * to onCallback, which runs a javascript: URL on the WebView's thread. The class keeps no fields;
 * each listener captures the WebView it was given.
 */
package com.velvonex.shell;

import android.app.Activity;

import com.velvonex.api.ChannelApi;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.core.ad.JhAdInitListener;
import com.velvonex.core.ad.JhRewardVideoAdListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.shell.utils.LogUtil;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页游戏接口回调
 */
public class MessageHandle {

    /**
     * Values for the "code" field of each reply: SUCCESS for a completed action, FAIL for a failed
     * one.
     */
    private static final int SUCCESS = 200;
    private static final int FAIL = 400;

    /**
     * Static helpers only; never instantiated.
     */
    private MessageHandle() {

    }

    /**
     * Builds {"code":…,"message":"","data":…}. A null data is stored as the string "{}", so the
     * page then gets a string rather than an object; for example, makeCallbackParams(400, null)
     * gives {"code":400,"message":"","data":"{}"}.
     */
    private static String makeCallbackParams(int code, JSONObject data) {
        JSONObject callbackParams = new JSONObject();
        try {
            callbackParams.put("code", code);
            callbackParams.put("message", "");
            callbackParams.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callbackParams.toString();
    }

    /**
     * Variant for event replies: the event name goes in "method" and there is no "message" field.
     * The reward video events use it, always with SUCCESS, differing only by method.
     */
    private static String makeCallbackParams(int code, String method, JSONObject data) {
        JSONObject callbackParams = new JSONObject();
        try {
            callbackParams.put("code", code);
            callbackParams.put("method", method);
            callbackParams.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callbackParams.toString();
    }

    /**
     * Delivers a reply by loading javascript:fn(params) through view.post, so callers on any
     * thread can use it. For example, callback "onPay" with params {"code":200,...} runs
     * onPay({"code":200,...}) in the page; callbackMethod must name a global function, and the
     * JSON is inserted as an object literal.
     */
    private static void onCallback(String callbackMethod, String callbackParams, WebView view) {
        view.post(() -> {
            LogUtil.d("js callback method is " + callbackMethod);
            view.loadUrl("javascript:" + callbackMethod + "(" + callbackParams + ")");
        });
    }

    /**
     * Logout results always go to the fixed page function xcMicroLogoutCallback, whatever callback
     * the message named.
     */
    private static void setLogoutListener(WebView webView) {
        ChannelApi.getInstance().setLogoutListener(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                String logoutCallbackParams = makeCallbackParams(SUCCESS, null);
                onCallback("xcMicroLogoutCallback", logoutCallbackParams, webView);
            }

            @Override
            public void onLogoutFail() {
                String logoutCallbackParams = makeCallbackParams(FAIL, null);
                onCallback("xcMicroLogoutCallback", logoutCallbackParams, webView);
            }
        });
    }

    private static void login(String callbackMethod, WebView webView) {
        // The logout listener is registered again on every login, capturing the current WebView.
        setLogoutListener(webView);
        ChannelApi.getInstance().login(new LoginListener() {
            @Override
            public void onLoginSuccess(String token) {
                LogUtil.d("H5game login success");
                try {
                    JSONObject data = new JSONObject();
                    // Only the SDK token is passed on, under authorize_code.
                    data.put("authorize_code", token);
                    onCallback(callbackMethod, makeCallbackParams(SUCCESS, data), webView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(int errorCode, String msg) {
                // A failed login replies FAIL with data "{}"; errorCode and msg are not passed to
                // the page.
                onCallback(callbackMethod, makeCallbackParams(FAIL, null), webView);
            }
        });
    }

    /**
     * getString throws JSONException if any of the three keys is missing, so ChannelApi is never
     * called with a partial UserInfo; postMessage catches and logs that exception.
     */
    private static void onLoginResponse(JSONObject body) throws JSONException {
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken(body.getString("access_token"));
        userInfo.setUserId(body.getString("user_id"));
        userInfo.setUniqueId(body.getString("unique_id"));

        ChannelApi.getInstance().onLoginResponse(userInfo);
    }

    private static void logout() {
        ChannelApi.getInstance().logout();
    }

    /**
     * type is 1 for enterService, 2 for createRole and 3 for updateLevel, as set in postMessage.
     * Every key is required, and numeric fields arrive as strings, so a non-numeric time or
     * server_at throws NumberFormatException, which is not a JSONException.
     */
    private static void uploadRoleInfo(int type, JSONObject body) throws JSONException {
        Role roleInfo = new Role();
        roleInfo.setServerId(body.getString("server_id"));
        roleInfo.setServerName(body.getString("server_name"));
        roleInfo.setRoleId(body.getString("role_id"));
        roleInfo.setRoleName(body.getString("role_name"));
        roleInfo.setRoleLevel(body.getString("role_level"));
        // The JSON key names differ from the setters here and for the combat power: career_level
        // feeds the rebirth level and fight feeds the combat power.
        roleInfo.setRebirthLevel(body.getString("career_level"));
        roleInfo.setVipLevel(body.getString("vip_level"));
        roleInfo.setBalance(body.getString("balance"));
        roleInfo.setPartyName(body.getString("party_name"));

        roleInfo.setRoleCreateTime(Long.parseLong(body.getString("role_create_time")));
        roleInfo.setRoleUpdateTime(Long.parseLong(body.getString("role_update_time")));
        roleInfo.setSpecificServerId(body.getString("specific_server_id"));
        // server_at is parsed as an int, unlike the two times above, which are parsed as long.
        roleInfo.setServerStartTime(Integer.parseInt(body.getString("server_at")));
        roleInfo.setCombatPower(body.getString("fight"));

        ChannelApi.getInstance().uploadRoleInfo(roleInfo, type);
    }

    private static void pay(String callbackMethod, JSONObject body, WebView webView) throws JSONException {
        Order order = new Order();
        // total and product_count are strings parsed with Integer.parseInt; for example,
        // "total":"600" gives money 600, while "6.00" would throw NumberFormatException.
        order.setMoney(Integer.parseInt(body.getString("total")));
        order.setCpOrderId(body.getString("out_number"));
        order.setProductId(body.getString("product_id"));
        order.setProductName(body.getString("product_name"));
        order.setProductCount(Integer.parseInt(body.getString("product_count")));
        order.setProductDescription(body.getString("product_desc"));
        order.setNotifyUrl(body.getString("notify"));
        order.setPayExtraData(body.getString("extend"));

        // Only SUCCESS or FAIL with data "{}" reaches the page; the orderId from paySuccess is not
        // passed on.
        ChannelApi.getInstance().pay(order, new PayListener() {
            @Override
            public void paySuccess(String orderId) {
                onCallback(callbackMethod, makeCallbackParams(SUCCESS, null), webView);
            }

            @Override
            public void payFail() {
                onCallback(callbackMethod, makeCallbackParams(FAIL, null), webView);
            }
        });

    }

    private static void showPrivacy() {
        ChannelApi.getInstance().showPrivacy();
    }

    /**
     * Returns {"notch_screen_height":n}, using the SDK's value for this WebView's context, or an
     * empty string if building the JSON fails.
     */
    private static String getNotchScreenHeight(WebView webView) {
        try {
            int notchScreenHeight = ChannelApi.getInstance().getNotchScreenHeight(webView.getContext());
            JSONObject data = new JSONObject();
            data.put("notch_screen_height", notchScreenHeight);
            LogUtil.d("getNotchScreenHeight, data is " + data);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Gathers the channel, app and package ids into one JSON string for the page; returns an empty
     * string on a JSON error.
     */
    private static String getAppInfo() {
        try {
            String channelId = ChannelApi.getInstance().getChannelId();
            String appId = ChannelApi.getInstance().getAppId();
            String packageId = ChannelApi.getInstance().getPackageId();
            JSONObject data = new JSONObject();
            data.put("channel_id", channelId);
            data.put("app_id", appId);
            data.put("package_id", packageId);
            LogUtil.d("getAppInfo, data is " + data);
            return data.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Synchronous query path: the return value goes straight back to the calling JavaScript.
     * Malformed JSON yields an empty string, while an unknown function throws
     * IllegalStateException, which this catch does not handle.
     */
    public static String getMessage(String message, WebView webView) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject data = jsonObject.getJSONObject("data");
            String function = data.getString("function");
            // a missing "body" is rejected as malformed
            JSONObject body = data.getJSONObject("body");

            switch (function) {
                case "getNotchScreenHeight":
                    return getNotchScreenHeight(webView);
                case "getAppInfo":
                    return getAppInfo();
                default:
                    throw new IllegalStateException("Unexpected value: " + function);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static void postMessage(String message, WebView webView) {

        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject data = jsonObject.getJSONObject("data");
            String function = data.getString("function");
            JSONObject body = data.getJSONObject("body");
            // callback is optional, and optString gives "" when it is absent; only login, pay,
            // initAd and showRewardVideoAd use it. body, by contrast, is required for every
            // function, including those that ignore it.
            String callback = data.optString("callback");

            // The three role events share uploadRoleInfo and differ only by the type code.
            switch (function) {
                case "login":
                    login(callback, webView);
                    break;
                case "logout":
                    logout();
                    break;
                case "pay":
                    pay(callback, body, webView);
                    break;
                case "loginRsp":
                    onLoginResponse(body);
                    break;
                case "enterService":
                    uploadRoleInfo(1, body);
                    break;
                case "createRole":
                    uploadRoleInfo(2, body);
                    break;
                case "updateLevel":
                    uploadRoleInfo(3, body);
                    break;
                case "showPrivacy":
                    showPrivacy();
                    break;
                case "initAd":
                    initAd(callback, webView);
                    break;
                case "showRewardVideoAd":
                    showRewardVideoAd(callback, body, webView);
                    break;
                case "onBuyGift":
                    onBuyGift(body);
                    break;
                case "uploadBehaviorLog":
                    uploadBehaviorLog(body);
                    break;
                default:
                    // Unknown functions are logged and dropped, with no reply to the page.
                    LogUtil.e("Unexpected value: " + function);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each field is optional; missing ones reach the SDK as empty strings.
     */
    private static void uploadBehaviorLog(JSONObject body) {
        LogUtil.d("uploadBehaviorLog");
        String topBehavior = body.optString("top_behavior");
        String subBehavior = body.optString("sub_behavior");
        String extendData = body.optString("extend_data");

        ChannelApi.getInstance().uploadBehaviorLog(topBehavior, subBehavior, extendData);
        LogUtil.d("uploadBehaviorLog success");
    }

    private static void onBuyGift(JSONObject body) {
        LogUtil.d("onBuyGift");
        Order order = new Order();
        // total is read with optString, so a missing total parses "" and throws
        // NumberFormatException, whereas the other fields default to empty strings.
        order.setMoney(Integer.parseInt(body.optString("total")));
        order.setProductName(body.optString("product_name"));
        order.setProductDescription(body.optString("product_desc"));
        order.setProductId(body.optString("product_id"));

        ChannelApi.getInstance().onBuyGift(order);
        LogUtil.d("onBuyGift success");
    }

    private static void initAd(String callbackMethod, WebView webView) {
        // The WebView's context is cast to Activity; here that is H5GameActivity, whose layout
        // holds the WebView.
        ChannelApi.getInstance().initAd((Activity) webView.getContext(), new JhAdInitListener() {
            @Override
            public void onAdInitSuccess() {
                LogUtil.d("onAdInitSuccess");
                try {
                    JSONObject data = new JSONObject();
                    // placementId is sent empty on both success and failure, so the page reads the
                    // same reply shape either way.
                    data.put("placementId", "");
                    onCallback(callbackMethod, makeCallbackParams(SUCCESS, data), webView);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onAdInitFail(String msg) {
                LogUtil.d("onAdInitFail, msg is " + msg);
                try {
                    JSONObject data = new JSONObject();
                    data.put("placementId", "");
                    onCallback(callbackMethod, makeCallbackParams(FAIL, data), webView);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static void showRewardVideoAd(String callbackMethod, JSONObject body, WebView webView) {
        // reward_no becomes an empty string when absent.
        String rewardNo = body.optString("reward_no");
        ChannelApi.getInstance().showRewardVideoAd((Activity) webView.getContext(), rewardNo, new JhRewardVideoAdListener() {
            @Override
            public void onAdShowed() {
                // Each ad event replies with SUCCESS; the page tells them apart by method, e.g.
                // {"code":200,"method":"onReward","data":"{}"} when the reward is granted.
                onCallback(callbackMethod, makeCallbackParams(SUCCESS, "onRewardedVideoAdPlayStart", null), webView);
            }

            @Override
            public void onAdFailed(String msg) {
                // A failed show is still reported with SUCCESS: the failure shows only in the
                // method onRewardedVideoAdPlayFailed, and msg is dropped.
                onCallback(callbackMethod, makeCallbackParams(SUCCESS, "onRewardedVideoAdPlayFailed", null), webView);
            }

            @Override
            public void onAdClosed() {
                onCallback(callbackMethod, makeCallbackParams(SUCCESS, "onRewardedVideoAdClosed", null), webView);
            }

            @Override
            public void onAdClicked() {
                onCallback(callbackMethod, makeCallbackParams(SUCCESS, "onRewardedVideoAdPlayClicked", null), webView);
            }

            @Override
            public void onAdRewarded(String rewardInfo) {
                // rewardInfo is not passed on; the page sees only the onReward event.
                onCallback(callbackMethod, makeCallbackParams(SUCCESS, "onReward", null), webView);
            }
        });
    }
}
