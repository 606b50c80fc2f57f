/*
 * Hosts an H5 game in an X5 WebView and connects it to the channel SDK behind ChannelApi. onCreate
 * runs in a fixed order: it starts the foreground service, inflates the full-screen layout,
 * prepares the X5 engine and the WebView with its JavaScript bridge, then initialises the SDK.
 * Only a successful init fetches the game URL, loads it and swaps the loading text for the
 * WebView. A failed init or URL fetch shows a dialog that either retries initSDK or finishes.
 * Lifecycle callbacks are forwarded to ChannelApi, and onDestroy stops the service and the WebView
 * and then ends the process.
 */
package com.velvonex.shell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.velvonex.api.ChannelApi;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.shell.utils.BlurUtils;
import com.velvonex.shell.utils.BuglyUtil;
import com.velvonex.shell.utils.LogUtil;
import com.velvonex.shell.utils.MyRelativeLayout;
import com.velvonex.shell.utils.NetWorkUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;

public class H5GameActivity extends Activity {

    /**
     * Request code for the wireless settings screen; onActivityResult matches it to run the
     * network check again when the user comes back.
     */
    private static final int NETWORK_ACTIVITY_BACK = 9999;
    private WebView mH5GameWebView;
    /**
     * Stays null until getGameUrl succeeds.
     */
    private String mGameUrl;
    private TextView mLoadingText;
    private MyRelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("H5GameActivity onCreate");
        startH5ForegroundService();
        // Must run before initWebView, because it sets the content view and relativeLayout, which
        // the WebView lookup and adjustWebViewForXiaomiPad7 depend on.
        initView();
        initX5Environment();
        initWebView();
        // The game URL is requested only from initSuccess, so nothing loads until the SDK reports
        // success.
        initSDK();
        ChannelApi.getInstance().onCreate(this);
        // A missing network only raises a dialog; it does not cancel the SDK init started above.
        checkNetworkStatus();
    }

    private void startH5ForegroundService() {
        try {
            Intent serviceIntent = new Intent(H5GameActivity.this, H5ForegroundService.class);
            // Android O and later need startForegroundService for a service that will call
            // startForeground; older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                H5GameActivity.this.startForegroundService(serviceIntent);
            } else {
                H5GameActivity.this.startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopH5ForegroundService() {
        try {
            Intent serviceIntent = new Intent(H5GameActivity.this, H5ForegroundService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkNetworkStatus() {
        LogUtil.d("H5GameActivity checkNetworkStatus");
        String networkType = NetWorkUtil.getCurrentNetworkType(this);
        // Only the exact string "unavailable" counts as offline; any other network type lets
        // start-up go on.
        if ("unavailable".equals(networkType)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user can only leave it through the settings
            // screen; returning from settings re-checks the network in onActivityResult and shows
            // the dialog again if still offline.
            builder.setCancelable(false);
            builder.setPositiveButton("检查网络", (dialog, which) -> {
                startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), NETWORK_ACTIVITY_BACK);
            }).setMessage("网络连接失败").show();
        }
    }

    private void initSDK() {
        LogUtil.d("H5GameActivity initSDK");
        ChannelApi.getInstance().init(this, new InitListener() {
            @Override
            public void initSuccess() {
                LogUtil.d("H5GameActivity initSuccess");
                BuglyUtil.init();
                getGameUrl();
            }

            @Override
            public void initFail(int code, String message) {
                LogUtil.d("H5GameActivity initFail");
                // The dialog's retry button calls initSDK again, so init can repeat until it
                // succeeds or the user quits.
                showInitFailedDialog();
            }
        });
    }

    private void initView() {
        LogUtil.d("H5GameActivity initView");

        // Cutout mode needs API 28; on older versions only the navigation hiding below applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // ORs onto the current flags so any bits already set are kept.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        hideBottomUIMenu();

        // Layout and view ids are resolved by name at run time through ResourceUtils, so these
        // names must match the resources packaged with the app.
        setContentView(ResourceUtils.getLayoutId("h5_main_activity"));
        
        relativeLayout = findViewById(ResourceUtils.getId("root_view"));
        relativeLayout.setFitsSystemWindows(true);

        mLoadingText = findViewById(ResourceUtils.getId("mir_loading_text"));
    }

    /**
     * Immersive sticky mode lets a swipe reveal the navigation bar for a moment before it hides
     * again; onWindowFocusChanged calls this each time focus returns, to reapply the flags after
     * dialogs or other windows have taken focus.
     */
    protected void hideBottomUIMenu() {
        LogUtil.d("H5GameActivity hideBottomUIMenu");
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void initX5Environment() {
        LogUtil.d("H5GameActivity initX5Environment");
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        // The settings are handed to QbSdk before initX5Environment, so the engine starts with
        // them.
        QbSdk.initTbsSettings(map);
        // A null callback means the outcome of the engine set-up is not observed here.
        QbSdk.initX5Environment(getApplicationContext(), null);
    }

    private void initWebView() {
        LogUtil.d("H5GameActivity initWebView");
        mH5GameWebView = findViewById(ResourceUtils.getId("mir_wv_h5"));

        adjustWebViewForXiaomiPad7();

        LogUtil.d("mH5GameWebView : " + mH5GameWebView);
        // getX5WebViewExtension is non-null only when the X5 core is in use; with the system
        // WebView fallback, the cache-size call is skipped.
        if (null != mH5GameWebView.getX5WebViewExtension()) {
            Bundle data = new Bundle();

            data.putInt("maxSize", 80 * 1024 * 1024);// 设置最大cache大小，单位byte，这里代表80MB
            LogUtil.d("当前浏览器内核为: " + mH5GameWebView.getX5WebViewExtension());
            mH5GameWebView.getX5WebViewExtension().invokeMiscMethod("setDiskCacheSize", data);

        }

        //设置屏幕一直亮
        mH5GameWebView.setKeepScreenOn(true);

        // The page reaches the SDK through window.MessageHandle; its messages run on the UI thread.
        mH5GameWebView.getSettings().setJavaScriptEnabled(true);
        // Bridge methods are called on a WebView background thread, not the UI thread, and only
        // methods marked @JavascriptInterface are visible to the page.
        mH5GameWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void postMessage(String message) {
                runOnUiThread(() -> MessageHandle.postMessage(message, mH5GameWebView));
            }

            @JavascriptInterface
            public String getMessage(String message) {
                // Answers synchronously on the bridge thread; the JSON string, or an empty string,
                // from MessageHandle.getMessage goes straight back to the calling JavaScript.
                return MessageHandle.getMessage(message, mH5GameWebView);
            }
        }, "MessageHandle");
    }

    private void adjustWebViewForXiaomiPad7() {
        // Only when NetWorkUtil.isXiaomiPad7 reports true: a blurred background fills the root and
        // the WebView is fixed at 540x960 dp, a 9:16 portrait frame. The layout params are changed
        // in place, which works because this runs in onCreate before the first layout.
        if (NetWorkUtil.isXiaomiPad7()) {
            try {
                relativeLayout.setBackground(getResources().getDrawable(R.drawable.games_bg));
                BlurUtils.applyBlurToViewBackground(this, relativeLayout, 10f);
                mH5GameWebView.getLayoutParams().width = DensityUtil.dip2px(540);
                mH5GameWebView.getLayoutParams().height = DensityUtil.dip2px(960);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getGameUrl() {
        // Status code 1 means success. Any other code shows the init-failed dialog, whose retry
        // runs the whole SDK init again, not only the URL fetch.
        HttpHelperUtils.getMicroGameUrl(result -> {

            if (result.getStatusCode() == 1) {
                JSONObject data = result.getData();
                JSONObject h5GameInfo = data.optJSONObject("h5_game");
                // The game address is read from data.h5_game.url in the response.
                mGameUrl = h5GameInfo.optString("url");
                LogUtil.d("H5GameActivity getGameUrl success, gameUrl is " + mGameUrl);

                mH5GameWebView.loadUrl(mGameUrl);

                //显示webview，隐藏Loading文本

                mH5GameWebView.setVisibility(View.VISIBLE);

                mLoadingText.setVisibility(View.INVISIBLE);
            } else {
                LogUtil.d("H5GameActivity getGameUrl fail");
                showInitFailedDialog();
            }
        });

    }

    private void showInitFailedDialog() {
        LogUtil.d("H5GameActivity showInitFailedDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // Exit finishes the activity, and its onDestroy also ends the process; retry runs initSDK
        // again, which on success fetches the game URL again.
        builder.setPositiveButton("退出游戏", (dialog, which) -> {
            dialog.dismiss();
            finish();
        }).setNegativeButton("初始化重试", (dialog, which) -> {
            initSDK();
            dialog.dismiss();
        })
                .setMessage("初始化失败").create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelApi.getInstance().onResume(this);
        mH5GameWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d("H5GameActivity onPause");
        ChannelApi.getInstance().onPause(this);
        mH5GameWebView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("H5GameActivity onActivityResult");
        // Coming back from wireless settings re-checks the network; every result, including this
        // one, is also passed to the SDK.
        if (requestCode == NETWORK_ACTIVITY_BACK) {
            checkNetworkStatus();
        }
        ChannelApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LogUtil.d("H5GameActivity onBackPressed");
        // Back never finishes the activity directly: the SDK decides, only exitSuccess closes the
        // activity, and exitCancel leaves the game running.
        ChannelApi.getInstance().exit(this, new ExitListener() {
            @Override
            public void exitSuccess() {
                finish();
            }

            @Override
            public void exitCancel() {

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d("H5GameActivity onWindowFocusChanged : " + hasFocus);
        // Re-hides the navigation bar only when focus is gained; the SDK is told about the focus
        // change either way.
        if (hasFocus) {
            hideBottomUIMenu();
        }
        ChannelApi.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.d("H5GameActivity onRestart");
        ChannelApi.getInstance().onRestart(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("H5GameActivity onStart");
        ChannelApi.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("H5GameActivity onStop");
        ChannelApi.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("H5GameActivity onDestroy");
        stopH5ForegroundService();//完全退出游戏的时候停止运行服务
        // The WebView and the SDK are shut down first, because System.exit below ends the whole
        // process, including any other activity or service still running in it.
        mH5GameWebView.destroy();
        ChannelApi.getInstance().onDestroy(this);
        System.exit(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("H5GameActivity onNewIntent");
        ChannelApi.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("H5GameActivity onConfigurationChanged");
        ChannelApi.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d("H5GameActivity onSaveInstanceState");
        ChannelApi.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d("H5GameActivity onRequestPermissionsResult");
        ChannelApi.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
