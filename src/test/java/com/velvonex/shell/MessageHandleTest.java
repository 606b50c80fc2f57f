/*
 * These tests drive the bridge's postMessage and getMessage for login and logout, pay, the role,
 * behavior and gift reports, the privacy page and getMessage queries, and for malformed or unknown
 * messages. They check either the callback URL the WebView loads or the last JSON body the backend
 * stub recorded for a path. BackendStub.paid is static and shared, so the pay test restores it in
 * a finally block, and later tests again get unpaid answers.
 */
package com.velvonex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velvonex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageHandleTest {

    /**
     * Every field is a JSON string; the /pay body still carries total "600" as the number 600 in
     * order.money.
     */
    private static final String ORDER = "{\"total\":\"600\",\"out_number\":\"cp-1\",\"product_id\":\"p1\",\"product_name\":\"gems\","
            + "\"product_count\":\"60\",\"product_desc\":\"60 gems\",\"notify\":\"http://127.0.0.1:18765/notify\",\"extend\":\"x\"}";

    private static JSONObject lastBody(Page page, String path) throws Exception {
        // This returns at once when the path already has a body. It gives the newest one, since
        // received keeps arrival order.
        page.await(() -> !BackendStub.received(path).isEmpty());
        List<JSONObject> bodies = BackendStub.received(path);
        return bodies.get(bodies.size() - 1);
    }

    @Test
    public void loginGivesAuthorizeCodeAndLogoutReachesLogoutCallback() throws Exception {
        Page page = Page.open();
        String login = page.postAndAwait("login", "{}");
        // The authorize code must be 36 hex digits and dashes, the form of the backend's
        // UUID.randomUUID() string.
        assertTrue(login, login.matches("javascript:cb\\(\\{\"code\":200,\"message\":\"\",\"data\":\\{\"authorize_code\":\"[-0-9a-f]{36}\"}}\\)"));
        // After loginRsp the first logout answers 200. A second logout right after it answers 400.
        // Both go to xcMicroLogoutCallback, not to the message's cb.
        page.call("postMessage", Page.message("loginRsp", "{\"access_token\":\"t1\",\"user_id\":\"u1\",\"unique_id\":\"q1\"}"));
        assertEquals("javascript:xcMicroLogoutCallback({\"code\":200,\"message\":\"\",\"data\":\"{}\"})", page.postAndAwait("logout", "{}"));
        assertEquals("javascript:xcMicroLogoutCallback({\"code\":400,\"message\":\"\",\"data\":\"{}\"})", page.postAndAwait("logout", "{}"));
    }

    @Test
    public void payFailsWhileBillingAnswersUnpaid() throws Exception {
        Page page = Page.open();
        // While paid is false the backend answers code 2001, and the page then gets code 400.
        assertEquals("javascript:cb({\"code\":400,\"message\":\"\",\"data\":\"{}\"})", page.postAndAwait("pay", ORDER));
        assertEquals(600, lastBody(page, "/pay").getJSONObject("order").getInt("money"));
        // With paid set, the backend answers with an order_id, and the same order now succeeds
        // with code 200.
        BackendStub.paid = true;
        try {
            assertEquals("javascript:cb({\"code\":200,\"message\":\"\",\"data\":\"{}\"})", page.postAndAwait("pay", ORDER));
        } finally {
            BackendStub.paid = false;
        }
    }

    @Test
    public void roleBehaviorAndGiftReachTheBackend() throws Exception {
        Page page = Page.open();
        page.call("postMessage", Page.message("createRole", "{\"server_id\":\"s1\",\"server_name\":\"One\",\"role_id\":\"r7\","
                + "\"role_name\":\"Ann\",\"role_level\":\"3\",\"career_level\":\"0\",\"vip_level\":\"1\",\"balance\":\"50\",\"party_name\":\"\","
                + "\"role_create_time\":\"1700000000\",\"role_update_time\":\"1700000100\",\"specific_server_id\":\"s1a\",\"server_at\":\"1690000000\",\"fight\":\"900\"}"));
        JSONObject role = lastBody(page, "/role");
        // The string field server_at "1690000000" arrives as the integer serverStartTime, and the
        // body's type is 2.
        assertEquals(2, role.getInt("type"));
        assertEquals("r7", role.getJSONObject("role").getString("roleId"));
        assertEquals(1690000000, role.getJSONObject("role").getInt("serverStartTime"));

        page.call("postMessage", Page.message("uploadBehaviorLog", "{\"top_behavior\":\"shop\",\"sub_behavior\":\"open\"}"));
        JSONObject behavior = lastBody(page, "/behavior");
        assertEquals("shop", behavior.getString("top_behavior"));
        // The message had no extend_data, and the body carries it as "".
        assertEquals("", behavior.getString("extend_data"));

        page.call("postMessage", Page.message("onBuyGift", "{\"total\":\"30\",\"product_id\":\"g1\"}"));
        // product_id reaches the backend as order.productId.
        assertEquals("g1", lastBody(page, "/gift").getJSONObject("order").getString("productId"));
    }

    @Test
    public void showPrivacyOpensThePolicyPage() throws Exception {
        Page page = Page.open();
        page.call("postMessage", Page.message("showPrivacy", "{}"));
        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1:18765/privacy", opened.getDataString());
    }

    @Test
    public void getMessageAnswersFromConfigAndWindowAndRejectsUnknownFunctions() throws Exception {
        Page page = Page.open();
        // getMessage answers synchronously with a JSON string, and that string is the return value
        // of call.
        assertEquals("{\"channel_id\":\"9\",\"app_id\":\"1001\",\"package_id\":\"101\"}", page.call("getMessage", Page.message("getAppInfo", "{}")));
        assertEquals("{\"notch_screen_height\":0}", page.call("getMessage", Page.message("getNotchScreenHeight", "{}")));
        try {
            page.call("getMessage", Page.message("getNothing", "{}"));
            // This AssertionError is not an InvocationTargetException, so it escapes the catch and
            // fails the test.
            throw new AssertionError("no exception");
        } catch (InvocationTargetException e) {
            // An unknown getMessage function throws IllegalStateException, which Page.call's
            // reflection wraps.
            assertEquals(IllegalStateException.class, e.getCause().getClass());
        }
    }

    @Test
    public void messageWithoutBodyAndUnknownFunctionChangeNothing() throws Exception {
        Page page = Page.open();
        // A quiet 500 ms first lets URLs from the start finish loading, so that they are not
        // counted below.
        page.await(() -> false, 500);
        int urls = page.urls.size();
        int logins = BackendStub.received("/login").size();
        // A message without a body and a message with the unknown function "fly" must add neither
        // a URL nor a /login request.
        page.call("postMessage", "{\"data\":{\"function\":\"login\",\"callback\":\"cb\"}}");
        page.call("postMessage", Page.message("fly", "{}"));
        page.await(() -> false, 500);
        assertEquals(urls, page.urls.size());
        assertEquals(logins, BackendStub.received("/login").size());
    }
}
