/*
 * Drives MainActivity the way a player would. It covers the carousel and its dots, playing and
 * buying people, the daily reward with its timer, alarm and notification, the rewarded video, the
 * info popup's links and sound switch, and back and pause handling. State is written to
 * preferences before the home screen starts, because the screen reads coins and unlocks when it is
 * created. Results are checked both on screen and in the stored preferences.
 */
package com.zallalin.aplication.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hit.Me.R;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.customComponents.CollectDialog;
import com.zallalin.aplication.template.customComponents.InfoDialog;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.storage.ConfigCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class HomeScreenTest extends AppTest {

    /**
     * Returns the card view bound at that position. findViewHolderForAdapterPosition gives null
     * for a card that isn't laid out, so tests scroll a card into view before touching it.
     */
    private static View card(MainActivity main, int position) {
        return main.personsPager.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void carouselPricesLocksScalingAndSelectorDots() {
        // "Person3" is the key for the third card, so position 2 starts unlocked while position 1
        // stays locked.
        prefs().putBoolean("Person3", true);
        MainActivity main = startHome().get();

        assertEquals(1500, main.persons.get(0).getPrice());
        assertEquals(1500, main.persons.get(1).getPrice());
        assertEquals(3000, main.persons.get(2).getPrice());
        assertTrue(main.persons.get(0).isUnlocked());
        assertFalse(main.persons.get(1).isUnlocked());
        assertTrue(main.persons.get(2).isUnlocked());
        assertEquals(View.INVISIBLE, card(main, 0).findViewById(R.id.imgLock).getVisibility());
        assertEquals(View.VISIBLE, card(main, 1).findViewById(R.id.imgLock).getVisibility());
        assertEquals("1500", text(card(main, 1), R.id.txtPrice));
        // The centred card is full size and its neighbour is half size.
        assertEquals(1f, card(main, 0).getScaleX(), 0.01f);
        assertEquals(0.5f, card(main, 1).getScaleX(), 0.01f);
        assertTrue(main.selectorsRecyclerView.getChildAt(0).isSelected());

        // Smooth scrolling runs on the looper, which is why the clock is advanced 2 s. Afterwards
        // card 1 is centred at full size, card 0 has shrunk, and the selected dot has moved from 0
        // to 1.
        main.personsPager.smoothScrollToPosition(1);
        advance(2000);
        assertEquals(1, main.personsPager.getCurrentPosition());
        assertEquals(1f, card(main, 1).getScaleX(), 0.01f);
        assertEquals(0.5f, card(main, 0).getScaleX(), 0.01f);
        assertFalse(main.selectorsRecyclerView.getChildAt(0).isSelected());
        assertTrue(main.selectorsRecyclerView.getChildAt(1).isSelected());
    }

    @Test
    public void tappingAnUnlockedCardPlaysWithThatPerson() {
        MainActivity main = startHome().get();
        // Card 0 is unlocked from the start, so the tap picks person 1, whose icon suffix is "a".
        card(main, 0).performClick();

        assertEquals(1, PlayerProfile.getInstance().getPersonId());
        assertEquals("a", PlayerProfile.getInstance().getIconSuffix());
        assertEquals(GameActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void buyingALockedCardSpendsCoinsAndStaysUnlockedElseOpensCollect() throws Exception {
        // 2000 coins cover the 1500 card, and the 500 left over are not enough for the 3000 card
        // afterwards.
        prefs().putInt("Coins", 2000);
        MainActivity main = startHome().get();
        sounds().clearPlayed();
        card(main, 1).performClick();
        // Running the work the tap posted comes before the coin label is read.
        idle();

        assertEquals("500", text(main.getWindow().getDecorView(), R.id.txtCoins));
        assertTrue(prefs().getBoolean("Person2", false));
        assertEquals(View.INVISIBLE, card(main, 1).findViewById(R.id.imgLock).getVisibility());
        assertTrue(sounds().wasResourcePlayed(R.raw.purchase));
        assertFalse(main.collectDialog.isShowing());
        // A fresh home screen reads the unlock back from preferences.
        assertTrue(startHome().get().persons.get(1).isUnlocked());

        // The third card's holder exists only once it is scrolled into view, and the advance lays
        // it out.
        main.personsPager.scrollToPosition(2);
        advance(500);
        card(main, 2).performClick();
        idle();
        // Too few coins opens the collect popup and changes neither the balance nor "Person3".
        assertTrue(main.collectDialog.isShowing());
        assertEquals(500, prefs().getInt("Coins", 0));
        assertFalse(prefs().getBoolean("Person3", false));
    }

    @Test
    public void dailyRewardCollectsOnceCountsDownComesBackInAReopenedPopupAndNotifies() throws Exception {
        // The daily reward wait is cut to 1.5 s for this test. defaultTimeout is a shared static,
        // so finally sets it to 1000000 for the tests that follow.
        ConfigCache.defaultTimeout = 1500;
        try {
            MainActivity main = startHome().get();
            // No timer is shown before the first collect.
            assertEquals(View.GONE, main.timerText.getVisibility());
            main.findViewById(R.id.imgDailyReward).performClick();
            idle();
            CollectDialog collect = main.collectDialog;
            View collectButton = collect.findViewById(R.id.collectCL);
            assertEquals(View.GONE, collect.findViewById(R.id.txtTimer).getVisibility());

            // Wall-clock time is recorded because the alarm check below compares against
            // System.currentTimeMillis, not the looper clock.
            long collected = System.currentTimeMillis();
            collectButton.performClick();
            // Collecting adds 1000 to the starting 1000 and shows the timer in the popup.
            assertEquals("2000", text(main.getWindow().getDecorView(), R.id.txtCoins));
            assertEquals(View.VISIBLE, collect.findViewById(R.id.txtTimer).getVisibility());
            advance(1000);
            String shown = text(collect.getWindow().getDecorView(), R.id.txtTimer);
            // One second into the 1.5 s wait, either 00:00 or 00:01 is accepted, and the home
            // screen's timer must show the same text.
            assertTrue(shown, shown.matches("00:0[01]"));
            assertEquals(shown, main.timerText.getText().toString());

            // A second tap while the timer runs adds nothing.
            collectButton.performClick();
            assertEquals(2000, prefs().getInt("Coins", 0));
            collect.dismiss();

            // Thread.sleep passes real time beyond the 1.5 s wait, because advancing the looper
            // alone doesn't move the wall clock. The advance then lets the timer notice that the
            // wait is over and hide.
            Thread.sleep(1600);
            advance(1000);
            assertEquals(View.GONE, main.timerText.getVisibility());
            main.findViewById(R.id.imgDailyReward).performClick();
            idle();
            // Reopened after the wait, the popup shows no timer, so the reward can be collected
            // again.
            assertEquals(View.GONE, collect.findViewById(R.id.txtTimer).getVisibility());

            ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // The alarm must be due no earlier than the collect time plus 1.5 s and no later than
            // now.
            assertTrue(alarm.triggerAtTime >= collected + 1500 && alarm.triggerAtTime <= System.currentTimeMillis());
            // Firing the alarm by hand delivers its intent, and running the queued work lets
            // exactly one notification be posted. Its title, text, small icon and tap target are
            // then checked.
            alarms.fireAlarm(alarm);
            idle();
            ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
            assertEquals(1, notifications.size());
            Notification ready = notifications.getAllNotifications().get(0);
            assertEquals(main.getString(R.string.notificationTitle), ready.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(main.getString(R.string.notificationMessage), ready.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.drawable.icon, ready.getSmallIcon().getResId());
            assertEquals(MainActivity.class.getName(), shadowOf(ready.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            ConfigCache.defaultTimeout = 1000000;
        }
    }

    @Test
    public void timerShowsMinutesAndSecondsUnderAnHourElseHoursAndMinutes() {
        MainActivity main = startHome().get();
        // 125000 ms is 2 min 5 s, shown as 02:05. 3725000 ms is 1 h 2 min 5 s, shown as 01:02
        // because the seconds are dropped.
        main.onTimerTick(125000);
        assertEquals("02:05", main.timerText.getText().toString());
        main.onTimerTick(3725000);
        assertEquals("01:02", main.timerText.getText().toString());
    }

    @Test
    public void rewardedVideoAddsCoinsOrSaysItIsUnavailable() {
        MainActivity main = startHome().get();
        // The coins icon opens the collect popup, and a watched video adds 1000 coins to the
        // starting 1000.
        main.findViewById(R.id.imgCoins).performClick();
        idle();
        main.collectDialog.findViewById(R.id.watchVideoCL).performClick();
        idle();
        assertEquals(2000, prefs().getInt("Coins", 0));
        assertEquals(main.getString(R.string.rewardVideoWatched), lastToast());

        // Without fill, the tap only shows the unavailable toast and the balance stays at 2000.
        CmsRewardHelper.setFill(false);
        main.collectDialog.findViewById(R.id.watchVideoCL).performClick();
        idle();
        assertEquals(2000, prefs().getInt("Coins", 0));
        assertEquals(main.getString(R.string.rewardVideoUnavailable), lastToast());
    }

    @Test
    public void infoPopupSharesRatesMailsMoreAppsAndTogglesSound() throws Exception {
        MainActivity main = startHome().get();
        main.findViewById(R.id.imgInfo).performClick();
        idle();
        InfoDialog info = main.infoDialog;

        // Share goes through a chooser whose wrapped intent carries the app's store page link as
        // its text.
        info.findViewById(R.id.share).performClick();
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.Hit.Me",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Each 1.6 s advance waits out the 1.5 s throttle between info buttons.
        advance(1600);
        info.findViewById(R.id.rate).performClick();
        // Rate opens the market details page for the app's own package.
        assertEquals("market://details?id=com.Hit.Me", nextStarted(main).getDataString());

        advance(1600);
        info.findViewById(R.id.feedback).performClick();
        // Feedback also goes through a chooser, which wraps a SENDTO intent addressed to the
        // feedback mail string.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedbackMail), mail.getDataString());

        advance(1600);
        info.findViewById(R.id.moreApps).performClick();
        assertEquals("market://search?q=pub:" + main.getString(R.string.moreAppsChannel), nextStarted(main).getDataString());

        // The music switch turns sound off: the icon changes, the preference is stored as false,
        // and SoundManager then plays nothing.
        info.findViewById(R.id.music).performClick();
        ImageView music = info.findViewById(R.id.music);
        assertEquals(R.drawable.sound_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        assertFalse(prefs().getBoolean("sound", true));
        sounds().clearPlayed();
        SoundManager.getInstance(main).playSounds(R.raw.click);
        assertFalse(sounds().wasResourcePlayed(R.raw.click));

        // Clearing the singletons and running onCreate again acts like a fresh process start, and
        // the stored false still keeps sound off.
        clearSingletons();
        ((UIApplication) RuntimeEnvironment.getApplication()).onCreate();
        SoundManager.getInstance(main).playSounds(R.raw.click);
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    public void throttledInfoButtonsIgnoreASecondTapWithinOneAndAHalfSeconds() {
        MainActivity main = startHome().get();
        main.findViewById(R.id.imgInfo).performClick();
        // The dialog is used without idling, and the intent started by rate is removed next so
        // that only a start from moreApps could be seen.
        main.infoDialog.findViewById(R.id.rate).performClick();
        nextStarted(main);
        advance(1000);
        // One second after rate is still inside the 1.5 s window, so this tap starts nothing.
        main.infoDialog.findViewById(R.id.moreApps).performClick();
        assertNull(nextStarted(main));
    }

    @Test
    public void backShowsTheExitAdThenFinishesOneDialogAtATimeDismissedOnPause() {
        ActivityController<MainActivity> home = startHome();
        MainActivity main = home.get();
        // Two opens in a row show only the first popup; the info popup stays hidden while the
        // collect popup is up.
        main.findViewById(R.id.imgCoins).performClick();
        main.findViewById(R.id.imgInfo).performClick();
        idle();
        assertTrue(main.collectDialog.isShowing());
        assertFalse(main.infoDialog.isShowing());

        // Pausing dismisses the open popup.
        home.pause();
        assertFalse(main.collectDialog.isShowing());
        home.resume();

        // Back doesn't finish the activity at once. It finishes only after the queued work runs,
        // which is where the exit ad is shown.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle();
        assertTrue(main.isFinishing());
    }
}
