/*
 * Robolectric tests for three things: the loading overlay that covers a screen while the ad
 * session starts, the native ad slots on the home and finish screens, and the rater dialog. Each
 * test builds real activities and sets ad fill with CmsRewardHelper.setFill and settings with
 * ConfigCache. It then calls AppTest's advance and idle between view checks. An overlay is found
 * by its tag under the content frame, so a null lookup means it has faded and been removed. Rater
 * tests build their dialogs directly and tap the star bar with synthetic touch events.
 */
package com.zallalin.aplication.template.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Hit.Me.R;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.adapter.NativeAdAdapter;
import com.zallalin.aplication.template.customComponents.RaterDialog;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.storage.ConfigCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoadingAndAdsTest extends AppTest {

    /**
     * Returns null when no overlay is attached. Several tests rely on that null to show that the
     * overlay has faded out and been detached, not just hidden.
     */
    private static ViewGroup overlay(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).findViewWithTag("loading_manager_tag");
    }

    @Test
    public void withNoAnswerLoadingCoversTheHomeScreenFillsOverItsTimeoutThenFadesAway() {
        // With fill off the session gets no answer, so the overlay has to run its whole 7000 ms
        // timeout before it goes.
        CmsRewardHelper.setFill(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup overlay = overlay(main);
        assertNotNull(overlay);
        // Child 0 is the black backdrop and child 1 is the progress bar. These casts rely on that
        // child order.
        assertEquals(Color.BLACK, ((ColorDrawable) overlay.getChildAt(0).getBackground()).getColor());
        assertTrue(CmsRewardHelper.isSessionRunning());
        ProgressBar bar = (ProgressBar) overlay.getChildAt(1);
        assertEquals(7000, bar.getMax());
        advance(3500);
        // Halfway through the 7000 ms maximum, the bar should sit near 3500. The check allows 3000
        // to 4000 so that frame timing does not make it fail.
        assertTrue(bar.getProgress() > 3000 && bar.getProgress() < 4000);
        // 3500 + 4200 = 7700 ms, which is past the 7000 ms timeout, so the overlay must be gone
        // and the session stopped.
        advance(4200);
        assertNull(overlay(main));
        assertFalse(CmsRewardHelper.isSessionRunning());
    }

    @Test
    public void theSessionsAnswerFinishesTheBarShowsTheAppStartAdThenFades() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressBar bar = (ProgressBar) overlay(main).getChildAt(1);
        // With default fill the session answers while idling. The bar must then jump straight to
        // its maximum, and the overlay stays up for the app start ad.
        idle();
        assertEquals(bar.getMax(), bar.getProgress());
        assertFalse(CmsRewardHelper.isSessionRunning());
        assertNotNull(overlay(main));
        advance(1000);
        assertNull(overlay(main));
    }

    @Test
    public void offlineNothingIsShownAndTheSessionEndsAndAnAdBeforeAnyLoadingLeavesTheNextOneToFade() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so that it can be restored after the offline part of the
        // test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The session is started before the home screen while offline. The test expects it to end
        // without any overlay being attached.
        CmsRewardHelper.startSession();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        assertNull(overlay(main));
        assertFalse(CmsRewardHelper.isSessionRunning());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        main.findViewById(R.id.imgCoins).performClick();
        idle();
        // A rewarded video watched from the coins dialog comes before any loading overlay has run.
        // The later resume must still bring up an overlay that fades within 2000 ms.
        main.collectDialog.findViewById(R.id.watchVideoCL).performClick();
        idle();
        main.collectDialog.dismiss();
        home.pause().resume();
        idle();
        assertNotNull(overlay(main));
        advance(2000);
        assertNull(overlay(main));
    }

    @Test
    public void whenTheAppComesBackEachScreenShowsLoadingOnlyWhenSettingsSayYes() {
        ActivityController<MainActivity> home = startHome();
        // "NO" must suppress the overlay on resume and "yes" must allow it, so both spellings are
        // covered.
        ConfigCache.getInstance().putString("showLoadingAfterCMSRestart", "NO");
        home.pause().resume();
        idle();
        assertNull(overlay(home.get()));

        ConfigCache.getInstance().putString("showLoadingAfterCMSRestart", "yes");
        home.pause().resume();
        idle();
        assertNotNull(overlay(home.get()));
        advance(2000);
        assertNull(overlay(home.get()));

        // The game screen is built with person id 1 set in the profile.
        PlayerProfile.getInstance().setPersonId(1);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        // A fresh game screen shows no overlay; only the pause and resume that follow bring one
        // up.
        assertNull(overlay(game.get()));
        game.pause().resume();
        idle();
        assertNotNull(overlay(game.get()));
        advance(2000);
        ActivityController<FinishActivity> finish = Robolectric.buildActivity(FinishActivity.class).setup();
        finish.pause().resume();
        idle();
        assertNotNull(overlay(finish.get()));
    }

    @Test
    public void nativeAdsBindOnceWhenSettingsSayExactlyYesElseTheLogoShows() throws Exception {
        // Null stroke and radius settings still have to give a bound ad. On the home screen the
        // button gets a 5 dp radius, while on the finish screen (checked at the end) it gets no
        // corner radii at all.
        ConfigCache.getInstance().putString("nativesHomeCtaStroke", null);
        ConfigCache.getInstance().putString("nativesFinishCtaRadius", null);
        MainActivity main = startHome().get();
        assertEquals(View.VISIBLE, main.nativeItemRoot.getVisibility());
        assertEquals(View.INVISIBLE, main.logoImage.getVisibility());
        assertEquals("Test ad", main.nativeAdTitle.getText().toString());
        assertEquals("Open", main.nativeAdButton.getText().toString());
        assertEquals(Color.parseColor("#263238"), ((ColorDrawable) main.nativeItemRoot.getBackground()).getColor());
        float radius = NativeAdAdapter.dpToPx(5, main);
        // A GradientDrawable keeps two values for each corner, so all eight entries must equal the
        // 5 dp radius.
        assertArrayEquals(new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                ((GradientDrawable) main.nativeAdButton.getBackground()).getCornerRadii(), 0.01f);
        // The ad image arrives asynchronously. This polls for up to 100 × 50 ms = 5 s of real
        // time, idling the main looper each round.
        for (int i = 0; i < 100 && main.nativeAdImage.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, main.nativeAdImage.getVisibility());
        assertEquals(View.GONE, main.progressImage.getVisibility());
        int shown = CmsRewardHelper.getNativeImpressions();

        // A second load call on the same screen must not count another impression, so the slot
        // binds only once.
        main.onAdLoaded("native");
        assertEquals(shown, CmsRewardHelper.getNativeImpressions());

        main.findViewById(R.id.imgCoins).performClick();
        idle();
        // The collect dialog has its own native slot, and binding it counts exactly one more
        // impression.
        assertEquals(View.VISIBLE, main.collectDialog.findViewById(R.id.nativeItemRoot).getVisibility());
        assertEquals(shown + 1, CmsRewardHelper.getNativeImpressions());
        main.collectDialog.dismiss();

        ConfigCache.getInstance().putString("nativesHome", "yes");
        main.nativeItemRoot.setVisibility(View.INVISIBLE);
        // Even with nativesHome set to "yes", a repeat load must not make the hidden root visible
        // again.
        main.onAdLoaded("native");
        assertEquals(View.INVISIBLE, main.nativeItemRoot.getVisibility());

        CmsRewardHelper.setFill(false);
        // Without fill, a native load leaves the slot hidden and shows the logo instead.
        main.onNativeLoaded("native");
        assertEquals(View.INVISIBLE, main.nativeItemRoot.getVisibility());
        assertEquals(View.VISIBLE, main.logoImage.getVisibility());

        CmsRewardHelper.setFill(true);
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, finish.nativeAdRoot.getVisibility());
        assertNull(((GradientDrawable) finish.nativeAdButton.getBackground()).getCornerRadii());
    }

    /**
     * Every rater here uses the feedback address from resources and false as its last argument.
     * The reset check builds its own rater with true.
     */
    private static RaterDialog rater(MainActivity main, float hours, int launchTimes) {
        return new RaterDialog(main, null, hours, launchTimes, 4, main.getString(R.string.feedbackMail), false);
    }

    /**
     * Sends a DOWN and an UP at the same x, 5 px from the top. The bar takes the rating at that
     * fraction of its width: 0.9 counts as high and 0.3 as low in the tests below.
     */
    private static void touchStars(RaterDialog rater, float fraction) {
        RatingBar stars = rater.findViewById(R.id.ratingBar);
        float x = stars.getWidth() * fraction;
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void raterCountsActionsShowsFirstThenWaitsTheInterval() {
        MainActivity main = startHome().get();
        RaterDialog rater = rater(main, 1, 3);
        // With launchTimes 3, the first two show calls stay hidden and the third one displays the
        // dialog.
        rater.show();
        rater.show();
        assertFalse(rater.isShowing());
        rater.show();
        assertTrue(rater.isShowing());
        rater.dismiss();
        // After dismissing, three more calls stay hidden because the one-hour interval has not
        // passed.
        for (int i = 0; i < 3; i++) rater.show();
        assertFalse(rater.isShowing());

        // With zero hours and one action, every show after a dismiss displays the dialog again.
        RaterDialog every = rater(main, 0, 1);
        every.show();
        every.dismiss();
        every.show();
        assertTrue(every.isShowing());
    }

    @Test
    public void highStarsOpenTheStoreLowStarsTurnIntoTheFeedbackForm() {
        MainActivity main = startHome().get();
        RaterDialog high = rater(main, 0, 1);
        high.show();
        idle();
        touchStars(high, 0.9f);
        // A high rating must start a market intent for the package and close the dialog. Later
        // show calls on it then stay hidden.
        assertEquals("market://details?id=com.Hit.Me", nextStarted(main).getDataString());
        assertFalse(high.isShowing());
        high.show();
        assertFalse(high.isShowing());
        // Built with true as its last argument, this rater shows even though a rating was stored
        // just before.
        RaterDialog reset = new RaterDialog(main, null, 0, 1, 4, main.getString(R.string.feedbackMail), true);
        reset.show();
        assertTrue(reset.isShowing());
        reset.dismiss();

        // Clears the stored rater state so the low-rating case starts as if the dialog had never
        // been answered.
        main.getSharedPreferences("APP_RATER_SHARED_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        RaterDialog low = rater(main, 0, 1);
        low.show();
        idle();
        touchStars(low, 0.3f);
        assertTrue(low.isShowing());
        assertEquals(View.GONE, low.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(View.VISIBLE, low.findViewById(R.id.llButtons).getVisibility());
        assertEquals("Tell us what you don't like and we will fix it!", ((TextView) low.findViewById(R.id.txtMessage)).getText().toString());
        low.findViewById(R.id.btnYes).performClick();
        // The started intent is a chooser, and the mailto intent travels inside it under
        // EXTRA_INTENT.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + main.getString(R.string.feedbackMail), mail.getDataString());
        assertFalse(low.isShowing());
        low.show();
        assertFalse(low.isShowing());
    }
}
