/*
 * Runs a foreground service that shows an ongoing notification while background tasks run. An
 * "action_show_notify" intent builds the notification from its message and ticker extras and
 * promotes the service to the foreground. "action_hide_notify" stops the service. Tapping the
 * notification opens RunningTasksActivity. On devices that ChannelHelper.isLenovoLike() reports, a
 * wake lock is held from onCreate until onDestroy.
 */
package com.melsavio.filemanager.tasks;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.RunningTasksActivity;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.util.WakeLockManager;

import androidx.core.content.ContextCompat;

public class BackgroundTaskNotificationService extends Service {

    public WakeLockManager lenovoHelper;
    /**
     * Incremented on each content intent, so each PendingIntent gets its own request code: 0, then
     * 1, and so on.
     */
    public int requestCode = 0;

    public final Notification buildNotification(Intent intent){
        String msg = intent.getStringExtra("extra_key_notify_msg");

        // The large icon drawable must be a BitmapDrawable for the cast to succeed.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(this.createContentIntent())
                .setSmallIcon(R.drawable.file_manager_icon)
                .setLargeIcon(((BitmapDrawable) ContextCompat.getDrawable(FileManagerApplication.getInstance(), R.drawable.file_manager_icon)).getBitmap());



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O of 8.0
            // The channel id and name are both "extra_key_notify_msg". Creating a channel whose id
            // already exists keeps that channel, so repeating this on each build is harmless.
            NotificationChannel channel = new NotificationChannel("extra_key_notify_msg", "extra_key_notify_msg", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            builder.setChannelId("extra_key_notify_msg");
        }
        String ticker = intent.getStringExtra("extra_key_notify_ticker");
        // The ticker is set only when the extra is present and non-empty.
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        Notification notification = builder.getNotification();
        // Assigning flags replaces any set by the builder; the notification is marked ongoing and
        // cannot be cleared by the user.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    public final PendingIntent createContentIntent() {
        Intent startActivityIntent = new Intent(this, RunningTasksActivity.class);
        startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT updates a matching PendingIntent's extras, and FLAG_IMMUTABLE is
        // required from API 31.
        return PendingIntent.getActivity(this, requestCode++, startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The field stays null on other devices, which is why onDestroy checks it before
        // releasing.
        if (ChannelHelper.isLenovoLike()){
            lenovoHelper = new WakeLockManager();
            lenovoHelper.acquireWakeLock();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lenovoHelper != null){
            lenovoHelper.releaseWakeLock();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A restart without an intent returns START_STICKY_COMPATIBILITY with no notification.
            return START_STICKY_COMPATIBILITY;
        }
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("action_show_notify")) {
                final Notification n = this.buildNotification(intent);
                // Id 1 is always used, so showing again replaces the current notification's text.
                this.startForeground(1, n);
            } else if (action.equals("action_hide_notify")) {
                // Stopping the service removes the foreground notification, and onDestroy releases
                // any wake lock.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service does not support binding.
        return null;
    }

}
