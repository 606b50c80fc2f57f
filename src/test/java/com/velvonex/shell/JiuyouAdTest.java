/*
 * These tests check the ad functions of the page bridge: initAd, and showRewardVideoAd both for a
 * normal reward number and for an empty one. Each test opens a fresh game screen through Page and
 * posts bridge messages. It then checks two things: the javascript:cb(...) URLs the WebView loads,
 * and the /ad/log bodies the backend stub recorded. adLogTypes filters those bodies by the
 * message's id, so logs with other ids do not affect a test.
 */
package com.velvonex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvonex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JiuyouAdTest {

    /** The types of the ad logs the backend got for id, in order. */
    private static List<Integer> adLogTypes(String id) {
        List<Integer> types = new ArrayList<>();
        // received keeps arrival order. optString gives "" for a log without an id field, so
        // adLogTypes("") also counts such logs, and optInt gives 0 for a missing type.
        for (JSONObject log : BackendStub.received("/ad/log")) {
            if (log.optString("id").equals(id)) {
                types.add(log.optInt("type"));
            }
        }
        return types;
    }

    @Test
    public void initAdReachesTheCallbackWithSuccess() throws Exception {
        Page page = Page.open();
        // The whole URL is compared as one string, so both the key order and the empty placementId
        // must match exactly.
        assertEquals("javascript:cb({\"code\":200,\"message\":\"\",\"data\":{\"placementId\":\"\"}})", page.postAndAwait("initAd", "{}"));
    }

    @Test
    public void rewardVideoPlaysRewardsClosesAndIsLogged() throws Exception {
        Page page = Page.open();
        // Counting the URLs first means that only URLs loaded for this message are parsed below.
        int before = page.urls.size();
        page.call("postMessage", Page.message("showRewardVideoAd", "{\"reward_no\":\"rv-play\"}"));
        // The test waits for three callback URLs and two logs with this id. await answers its
        // condition, so this fails if the condition is not met within 10 s.
        assertTrue(page.await(() -> page.urls.size() >= before + 3 && adLogTypes("rv-play").size() >= 2));
        List<String> events = new ArrayList<>();
        for (String url : page.urls.subList(before, page.urls.size())) {
            // This strips "javascript:cb(" and the closing ")". For example,
            // javascript:cb({"method":"onReward",...}) leaves {"method":"onReward",...}, from
            // which the method name is read.
            events.add(new JSONObject(url.substring("javascript:cb(".length(), url.length() - 1)).getString("method"));
        }
        assertEquals(List.of("onRewardedVideoAdPlayStart", "onReward", "onRewardedVideoAdClosed"), events);
        // Log types are listed in the order the backend received them.
        assertEquals(List.of(3, 1), adLogTypes("rv-play"));
    }

    @Test
    public void emptyRewardNoFailsWithToastAndFailureLog() throws Exception {
        Page page = Page.open();
        String failed = page.postAndAwait("showRewardVideoAd", "{\"reward_no\":\"\"}");
        // In the failure callback, data is the string "{}", not a JSON object.
        assertEquals("javascript:cb({\"code\":200,\"method\":\"onRewardedVideoAdPlayFailed\",\"data\":\"{}\"})", failed);
        assertEquals("视频加载失败,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(page.await(() -> adLogTypes("").contains(0)));
    }
}
