/*
 * Replacement for the daily reward library: what a listener of DailyRewardManager is told.
 */
package com.drmanager.core;

public interface DailyRewardListener {
    void onTimerTick(long millisLeft);

    void onRewardAvailable();
}
