/*
 * Replacement for the daily reward library: the alarm at a countdown's end lands here, and it
 * posts the notification that the reward is ready. A tap on it opens the app's launcher screen.
 */
package com.drmanager.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DailyRewardReceiver extends BroadcastReceiver {

    static final String ICON = "icon";
    static final String TITLE = "title";
    static final String MESSAGE = "message";
    private static final String CHANNEL = "daily_reward";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, intent.getStringExtra(TITLE), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(intent.getIntExtra(ICON, 0))
                .setContentTitle(intent.getStringExtra(TITLE))
                .setContentText(intent.getStringExtra(MESSAGE))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(CHANNEL, 0, builder.build());
    }
}
