/*
 * Keeps the game process in the foreground with an ongoing notification while H5GameActivity runs.
 * The activity starts this service in its onCreate and stops it in its onDestroy. onStartCommand
 * creates the notification channel, builds a notification whose tap opens H5GameActivity, and
 * promotes the service with startForeground. The service cannot be bound. Because it returns
 * START_NOT_STICKY and checks for a null intent, a restart by the system ends the service at once
 * instead of posting the notification again.
 */
package com.velvonex.shell;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.velvonex.base.utils.PackageInfo;
import com.velvonex.shell.utils.LogUtil;

public class H5ForegroundService extends Service {

    /**
     * Channel id shared by createNotificationChannel and the notification builder; on Android O
     * and later the notification is tied to this channel, so both must use the same value.
     */
    private static final String CHANNEL_ID = "ForegroundServiceChannel";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent only arrives when the system re-creates the service on its own, with
            // no activity having asked for it, so the service stops instead of posting the
            // notification.
            if (intent == null) {
                LogUtil.d("H5ForegroundService was killed and restarted by the system. Stopping now.");
                stopSelf();
                return START_NOT_STICKY;
            }

            // On Android O and later the channel must exist before the notification is posted;
            // creating a channel with an existing id again is allowed.
            createNotificationChannel();

            Intent notificationIntent = new Intent(this, H5GameActivity.class);
            // Newer Android targets require a mutability flag on every PendingIntent;
            // FLAG_UPDATE_CURRENT reuses the single pending intent for request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(PackageInfo.getApkName() + "游戏服务")
                    .setContentText("运行中...")
                    .setSmallIcon(R.drawable.jh_base_close_icon)
                    .setContentIntent(pendingIntent)
                    .build();

            // The notification id must be non-zero, and after startForegroundService the service
            // has to reach this call within the system's time limit or the app is stopped.
            startForeground(1, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LogUtil.d("H5GameActivity onDestroy");
            stopH5ForegroundService();
            // true also removes the ongoing notification as the service goes away.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopH5ForegroundService() {
        try {
            Intent serviceIntent = new Intent(this, H5ForegroundService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
