/*
 * Replacement for the daily reward library: a countdown whose end time is stored in shared
 * preferences, and a one-second main-looper tick for the registered listeners. A listener that
 * registers while the reward is available is told so at once. An alarm at a countdown's end goes
 * to DailyRewardReceiver, which posts init's notification.
 */
package com.drmanager.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DailyRewardManager {

    private static final String END_TIME = "endTime";
    private static DailyRewardManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<DailyRewardListener> listeners = new ArrayList<>();
    private SharedPreferences prefs;
    private boolean ticking;
    private boolean endReported;
    private int requestCode;
    private int icon;
    private String title;
    private String message;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = prefs.getLong(END_TIME, 0) - System.currentTimeMillis();
            for (DailyRewardListener listener : new ArrayList<>(listeners)) {
                if (left > 0) listener.onTimerTick(left);
                else if (!endReported) listener.onRewardAvailable();
            }
            if (left <= 0) endReported = true;
            handler.postDelayed(this, 1000);
        }
    };

    public static DailyRewardManager getInstance() {
        if (instance == null) instance = new DailyRewardManager();
        return instance;
    }

    public void init(Context context, int requestCode, long countdownMs, int icon, String title,
                     String message, String readyMessage, int flags) {
        prefs(context);
        this.requestCode = requestCode;
        this.icon = icon;
        this.title = title;
        this.message = message;
    }

    private SharedPreferences prefs(Context context) {
        if (prefs == null) prefs = context.getApplicationContext().getSharedPreferences("daily_reward", Context.MODE_PRIVATE);
        return prefs;
    }

    public boolean isRewardAvailable(Context context) {
        return System.currentTimeMillis() >= prefs(context).getLong(END_TIME, 0);
    }

    public void startCountdown(Context context, long millis) {
        long end = System.currentTimeMillis() + millis;
        prefs(context).edit().putLong(END_TIME, end).apply();
        endReported = false;
        Intent ready = new Intent(context, DailyRewardReceiver.class).putExtra(DailyRewardReceiver.ICON, icon)
                .putExtra(DailyRewardReceiver.TITLE, title).putExtra(DailyRewardReceiver.MESSAGE, message);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, end,
                PendingIntent.getBroadcast(context, requestCode, ready, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public void addListener(DailyRewardListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        if (prefs != null && System.currentTimeMillis() >= prefs.getLong(END_TIME, 0)) listener.onRewardAvailable();
    }

    public void removeListener(DailyRewardListener listener) {
        listeners.remove(listener);
    }

    public void startTimer(Object owner) {
        if (owner instanceof DailyRewardListener) addListener((DailyRewardListener) owner);
        if (!ticking) {
            ticking = true;
            handler.post(tick);
        }
    }

    public void stopTimer(Object owner) {
        listeners.remove(owner);
        if (listeners.isEmpty()) {
            ticking = false;
            handler.removeCallbacks(tick);
        }
    }
}
