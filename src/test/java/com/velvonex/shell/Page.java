package com.velvonex.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game screen as Android starts it, with the backend stand-in running, and the game page's
 * side of it: the bridge the page calls and each URL the WebView loads.
 */
final class Page {

    final ActivityController<H5GameActivity> controller;
    final H5GameActivity activity;
    /** The system WebView inside the X5 one (the X5 kernel is not there under Robolectric). */
    final WebView webView;
    final List<String> urls = new ArrayList<>();
    private String lastUrl;

    private Page(ActivityController<H5GameActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = (WebView) ((ViewGroup) activity.findViewById(R.id.mir_wv_h5)).getChildAt(0);
    }

    /** H5GameActivity created, started and resumed, once the game loaded or a dialog shows. */
    static Page open() throws Exception {
        BackendStub.start(ChannelConfigUtil.getString("server_url"));
        Page page = new Page(Robolectric.buildActivity(H5GameActivity.class).setup());
        page.await(() -> !page.urls.isEmpty() || ShadowAlertDialog.getLatestDialog() != null);
        return page;
    }

    /**
     * Runs the main looper's tasks, noting each URL the WebView loads, until done holds, no URL
     * came for quietMillis, or 10 s passed. Answers done.
     */
    boolean await(BooleanSupplier done, long quietMillis) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10_000;
        long lastUrlTime = System.currentTimeMillis();
        while (true) {
            String url = shadowOf(webView).getLastLoadedUrl();
            // Each load is a new String, so a repeated URL is still a new load.
            if (url != null && url != lastUrl) {
                urls.add(url);
                lastUrl = url;
                lastUrlTime = System.currentTimeMillis();
            }
            if (done.getAsBoolean() || System.currentTimeMillis() > Math.min(end, lastUrlTime + quietMillis)) {
                break;
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        return done.getAsBoolean();
    }

    boolean await(BooleanSupplier done) throws InterruptedException {
        return await(done, 10_000);
    }

    /** A bridge message whose results go to the page's function cb. */
    static String message(String function, String body) {
        return "{\"data\":{\"function\":\"" + function + "\",\"body\":" + body + ",\"callback\":\"cb\"}}";
    }

    /** Posts a message and waits for the URL it brings; answers that URL. */
    String postAndAwait(String function, String body) throws Exception {
        int before = urls.size();
        call("postMessage", message(function, body));
        await(() -> urls.size() > before);
        return urls.get(urls.size() - 1);
    }

    /** Calls the page's bridge, window.MessageHandle, as the page does: method is postMessage or getMessage. */
    Object call(String method, String message) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("MessageHandle");
        Method target = bridge.getClass().getMethod(method, String.class);
        target.setAccessible(true);
        return target.invoke(bridge, message);
    }
}
