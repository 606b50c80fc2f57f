/*
 * Robolectric tests of the game Activity, run through the Page helper and a stub backend. They
 * cover the game URL load, the init-failure and no-network dialogs, the back-key exit, the
 * foreground service and the framed layout for one tablet model. Clicks idle the main looper, so
 * work posted by a click runs before the next assertion.
 */
package com.velvonex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {

    /**
     * The URL the stub backend is expected to give for game 1001; the page must load exactly this
     * URL.
     */
    private static final String GAME_URL = "http://127.0.0.1:18765/games/1001/index.html";

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * String.valueOf turns the CharSequence message into text for equals, and a missing message
     * into "null".
     */
    private static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gameLoads() throws Exception {
        Page page = Page.open();
        // The first URL loaded must be the game URL, with the web view shown and the loading text
        // hidden.
        assertTrue(page.await(() -> !page.urls.isEmpty()));
        assertEquals(GAME_URL, page.urls.get(0));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.mir_wv_h5).getVisibility());
        assertEquals(View.INVISIBLE, page.activity.findViewById(R.id.mir_loading_text).getVisibility());
    }

    @Test
    public void unknownAppGivesInitFailedDialogAndRetryLoadsTheGame() throws Exception {
        // The stub listens at the config's server_url, so the Activity's backend calls reach it.
        BackendStub.start(ChannelConfigUtil.getString("server_url"));
        // Without game 1001 the game lookup fails, and that must show the init-failed dialog.
        JSONObject game = (JSONObject) BackendStub.games.remove("1001");
        try {
            Page page = Page.open();
            assertTrue(page.await(() -> dialog() != null && "初始化失败".equals(message())));
            assertEquals("退出游戏", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
            // Restored before the negative (retry) button is clicked, so the retry finds the game;
            // the finally block restores it again in case an assertion fails first.
            BackendStub.games.put("1001", game);
            click(AlertDialog.BUTTON_NEGATIVE);
            assertTrue(page.await(() -> page.urls.contains(GAME_URL)));
        } finally {
            BackendStub.games.put("1001", game);
        }
    }

    @Test
    public void noNetworkAsksToCheckItAndChecksAgainOnReturn() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page must show the network-failure dialog, and that dialog
        // must not be cancelable.
        shadowOf(manager).setActiveNetworkInfo(null);
        Page page = Page.open();
        AlertDialog first = dialog();
        assertEquals("网络连接失败", message());
        assertFalse(shadowOf(first).isCancelable());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button must start wireless settings for a result; receiveResult simulates
        // coming back, which must show a fresh dialog with the same message.
        Intent settings = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
        shadowOf(page.activity).receiveResult(settings, 0, null);
        assertNotSame(first, dialog());
        assertEquals("网络连接失败", message());
    }

    @Test
    public void backAsksAndOnlyConfirmFinishesAndDestroyTellsTheChannelSdkBeforeExit() throws Exception {
        Page page = Page.open();
        // Negative first, so the Activity must keep running; then positive must finish it. Each
        // press sends both key down and key up.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertFalse(page.activity.isFinishing());
            page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            click(button);
        }
        assertTrue(page.activity.isFinishing());
        // onDestroy ends the process; here System.exit throws instead, after the channel SDK's destroy.
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so installing this manager and the rest of the
            // test still work.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit becomes a SecurityException that carries the status, so the test JVM
                // keeps running.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Destroy must reach the channel SDK and then exit with status 0; reaching fail means
            // no exit happened.
            page.controller.pause().stop().destroy();
            fail("the process should exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Written under Log's tag by ChannelApi's lifecycle logging, which appears only if the
        // test config's params set enable_log.
        assertTrue(ShadowLog.getLogsForTag("VelvonexSDK").stream().anyMatch(log -> log.msg.startsWith("ChannelApi onDestroy")));
    }

    @Test
    public void foregroundServiceNotifiesAndStopsOnRestartWithoutIntent() throws Exception {
        Page page = Page.open();
        // The Activity must have started the service; its Intent goes into a service build with
        // start id 1.
        Intent started = shadowOf(page.activity).getNextStartedService();
        ServiceController<H5ForegroundService> service = Robolectric.buildService(H5ForegroundService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Velvonex游戏服务", shadowOf(notification).getContentTitle());
        assertEquals("运行中...", shadowOf(notification).getContentText());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(H5GameActivity.class.getName(), opens.getComponent().getClassName());

        H5ForegroundService restarted = Robolectric.buildService(H5ForegroundService.class).create().get();
        // A start with a null Intent must make the service stop itself.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void xiaomiPad7FramesTheGameOverTheBlurredBackground() throws Exception {
        // The manufacturer and model are set to match the app's device check, so the page takes
        // its framed layout.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("2410CRP4CG");
        Page page = Page.open();
        View webView = page.activity.findViewById(R.id.mir_wv_h5);
        // The web view must be fixed at 540 by 960 dp, converted with the same dip2px the app
        // uses.
        assertEquals(DensityUtil.dip2px(540), webView.getLayoutParams().width);
        assertEquals(DensityUtil.dip2px(960), webView.getLayoutParams().height);
        BitmapDrawable background = (BitmapDrawable) page.activity.findViewById(R.id.root_view).getBackground();
        BitmapDrawable gamesBg = (BitmapDrawable) page.activity.getDrawable(R.drawable.games_bg);
        // The root background must hold a new bitmap rather than the games_bg one, since BlurUtils
        // builds a scaled copy.
        assertNotSame(gamesBg.getBitmap(), background.getBitmap());
    }
}
