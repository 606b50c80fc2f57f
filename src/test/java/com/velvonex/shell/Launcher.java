/*
 * This program starts the game screen through Page and lets the main looper settle for a quiet
 * second. It prints whether the loading text and the WebView are visible, which URLs were loaded
 * and any dialog that is showing. It then builds the foreground service the activity started and
 * prints that service's notification. Next, for each message line, it takes a snapshot of the URL
 * count, the backend request count and the latest toast. It calls the bridge, waits again, and
 * prints only what was added after the snapshot.
 */
package com.velvonex.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.velvonex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

/**
 * The start command's program, not a test (surefire's pattern skips it): the backend stand-in,
 * then the app as Android starts it, printing what the screen shows. Then it acts for the game
 * page: each line of the file -Dmessages (- for stdin) is a bridge message, "getMessage {...}" or
 * "postMessage {...}" (a bare {...} is posted), and what follows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        Page page = Page.open();
        // The condition is always false, so this simply runs the looper until no new URL has come
        // for 1000 ms, or until 10 s have passed. The result is ignored.
        page.await(() -> false, 1000);
        System.out.println("loading text: " + shows(page.activity.findViewById(R.id.mir_loading_text)));
        System.out.println("game WebView: " + shows(page.activity.findViewById(R.id.mir_wv_h5)) + ", loaded " + page.urls);
        printDialog();
        // This takes the service intent the activity started. The service is then created with it
        // and given a start command (flags 0, startId 1) so that it posts its foreground
        // notification.
        Intent service = shadowOf(page.activity).getNextStartedService();
        Notification notification = shadowOf(Robolectric.buildService(H5ForegroundService.class, service)
                .create().startCommand(0, 1).get()).getLastForegroundNotification();
        System.out.println("notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText());

        // With no messages property the default is "-", which means standard input.
        String source = System.getProperty("messages", "-");
        BufferedReader in = new BufferedReader(new InputStreamReader(
                "-".equals(source) ? System.in : new FileInputStream(source), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Any line that does not start with getMessage is posted. That includes both
            // "postMessage {...}" and a bare {...}.
            String method = line.startsWith("getMessage") ? "getMessage" : "postMessage";
            // The message runs from the first '{' to the end of the line. A line without '{' makes
            // indexOf give -1, and substring then throws, which ends the run.
            String message = line.substring(line.indexOf('{'));
            int urls = page.urls.size();
            int received = BackendStub.RECEIVED.size();
            CharSequence toast = ShadowToast.getTextOfLatestToast();
            System.out.println("> " + method + " " + message);
            try {
                // Reflection wraps an exception thrown by the bridge in InvocationTargetException,
                // so its cause is printed and the loop goes on to the next line. A null result, as
                // from a void method, prints nothing.
                Object answer = page.call(method, message);
                if (answer != null) {
                    System.out.println("answer: " + answer);
                }
            } catch (InvocationTargetException e) {
                System.out.println("threw: " + e.getCause());
            }
            page.await(() -> false, 1000);
            // Only URLs added after the snapshot taken for this message are printed.
            page.urls.subList(urls, page.urls.size()).forEach(url -> System.out.println("page got: " + url));
            for (JSONObject request : BackendStub.RECEIVED.subList(received, BackendStub.RECEIVED.size())) {
                System.out.println("backend got: " + request);
            }
            // != compares the toast text object by reference, not by its characters.
            if (ShadowToast.getTextOfLatestToast() != toast) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // getNextStartedActivity removes the intent it returns, so each opened activity is
            // printed once.
            Intent opened = shadowOf(page.activity).getNextStartedActivity();
            if (opened != null) {
                System.out.println("opened: " + opened);
            }
        }
    }

    private static String shows(View view) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both print "hidden".
        return view.getVisibility() == View.VISIBLE ? "shows" : "hidden";
    }

    private static void printDialog() {
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // A dialog that is not an AlertDialog, or one already dismissed, prints nothing.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            StringBuilder buttons = new StringBuilder();
            // The positive button comes before the negative one, and each visible button is
            // appended in brackets, for example "dialog: message [OK] [Cancel]".
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    buttons.append(" [").append(button.getText()).append(']');
                }
            }
            System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage() + buttons);
        }
    }
}
