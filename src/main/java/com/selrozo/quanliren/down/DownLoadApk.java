/*
 * Runs the update download in the background: posts an ongoing notification, starts
 * AppInnerDownLoder.fetch on a worker thread and rewrites the same notification at each percent.
 * When the download finishes, the notification turns into a tap-to-install entry and the installer
 * also opens from the main thread. On failure the notification shows the error and can be
 * dismissed.
 */
package com.selrozo.quanliren.down;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selrozo.quanliren.activity.R;
import com.selrozo.quanliren.util.Util;

import java.io.File;

/**
 * Optional update: downloads the apk in the background with a progress notification, then opens
 * the installer (the finished notification opens it too).
 */
public class DownLoadApk {

    private static final String CHANNEL = "download";
    /**
     * Every state uses this id, so each notify replaces the previous notification.
     */
    private static final int NOTIFY_ID = 3001;

    public static void download(Activity activity, final String url, final String description, final String appName) {
        // The application context outlives the activity, which may finish while the download runs.
        final Context context = activity.getApplicationContext();
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel; low importance keeps the progress
            // updates silent.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        final Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("正在下载" + appName)
                .setContentText(description).setOngoing(true).setProgress(100, 0, false);
        nm.notify(NOTIFY_ID, builder.build());
        Util.toast(activity, "已在后台下载");
        new Thread(() -> {
            try {
                File apk = AppInnerDownLoder.fetch(context, url, appName, percent -> {
                    // Runs on the download thread; the builder is reused, so later states start
                    // from the latest progress and text.
                    builder.setProgress(100, percent, false).setContentText(percent + "%");
                    nm.notify(NOTIFY_ID, builder.build());
                });
                // Newer Android versions require a mutability flag; UPDATE_CURRENT refreshes the
                // intent with the new apk.
                PendingIntent pi = PendingIntent.getActivity(context, 0,
                        AppInnerDownLoder.installIntent(context, apk),
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentTitle(appName + "下载完成").setContentText("点击安装")
                        .setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentIntent(pi);
                nm.notify(NOTIFY_ID, builder.build());
                // Posted to the main looper so that startActivity runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> AppInnerDownLoder.install(context, apk));
            } catch (Exception e) {
                e.printStackTrace();
                // For a non-200 reply, fetch's message reads like "HTTP 404".
                builder.setContentTitle(appName + "下载失败").setContentText(e.getMessage())
                        .setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
                nm.notify(NOTIFY_ID, builder.build());
            }
        }).start();
    }
}
