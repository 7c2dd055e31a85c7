/*
 * Drives GameActivity with touch events and the looper clock to check the game's rules. These
 * cover the points per hit, the stage frames, sounds, blood and hand hint, the countdown bar, the
 * lose popup with its continue and give-up paths, and both back buttons. The tests replace the
 * activity's random field so every choice is either the first or the last option.
 */
package com.zallalin.aplication.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Hit.Me.R;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.helpers.PlayerProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Random;

/**
 * NATIVE graphics mode draws real bitmaps, which the pixel check on the mouth image needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest extends AppTest {

    /** Answers every randomInt with its lowest value (low) or its highest. */
    private static Random fixed(final boolean low) {
        // Only nextInt(int) is overridden: it returns 0 for the first choice or bound - 1 for the
        // last. Example: bound 10 gives 0 or 9.
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return low ? 0 : bound - 1;
            }
        };
    }

    private static int shownRes(ImageView view) {
        // The shadow keeps the resource id the drawable was created from, which the drawable
        // itself doesn't expose.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String score(GameActivity game) {
        return ((TextView) game.findViewById(R.id.txtHitsNumber)).getText().toString();
    }

    @Test
    public void aHitCountsPlaysASoundShowsTheStageFramesAndBleedsFromTheMouth() throws Exception {
        GameActivity game = startGame().get();
        // The random source is set after start, so from the first hit onward the lowest choices
        // pick ouch_a_1 and punch_1.
        game.random = fixed(true);
        sounds().clearPlayed();

        // A down alone counts the hit and shows the hit frame. The matching up brings back frame 1
        // and stops the blood.
        touch(game, MotionEvent.ACTION_DOWN);
        assertEquals("1", score(game));
        assertEquals(R.drawable.person_1_layer_1_state_1_frame_2, shownRes(game.characterImage));
        assertTrue(sounds().wasResourcePlayed(R.raw.ouch_a_1));
        assertEquals(View.VISIBLE, game.punchImage.getVisibility());
        assertEquals(R.drawable.punch_1, shownRes(game.punchImage));
        assertTrue(game.bloodEffect.emitting);
        Bitmap mouth = game.mouthImage.getDrawingCache();
        int[] origin = new int[2];
        game.mouthImage.getLocationOnScreen(origin);
        // The blood's emit point is moved into the mouth image's own coordinates by subtracting
        // the image's screen origin, and must land on a black pixel.
        assertEquals(Color.BLACK, mouth.getPixel(game.bloodEffect.emitX - origin[0], game.bloodEffect.emitY - origin[1]));
        touch(game, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.person_1_layer_1_state_1_frame_1, shownRes(game.characterImage));
        assertFalse(game.bloodEffect.emitting);

        game.random = fixed(false);
        // 49 more hits bring the score to 50 with the highest choices, which play punch10; the
        // next hit then shows stage 2 frames.
        hit(game, 49);
        assertEquals("50", score(game));
        assertTrue(sounds().wasResourcePlayed(R.raw.punch10));
        touch(game, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.person_1_layer_1_state_2_frame_2, shownRes(game.characterImage));
        touch(game, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.person_1_layer_1_state_2_frame_1, shownRes(game.characterImage));
        // After 600 ms without a hit the punch image is hidden, and the hand hint stays hidden
        // because more than five hits were made.
        advance(600);
        assertEquals(View.INVISIBLE, game.punchImage.getVisibility());
        assertEquals(View.INVISIBLE, game.handImage.getVisibility());
    }

    @Test
    public void stageStopsAtFiveAndScoreScalesAbovePersonOne() {
        // Person 3 is set directly and the game is built without an intent, bypassing the home
        // screen.
        PlayerProfile.getInstance().setPersonId(3);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        advance(100);
        hit(game, 260);
        // The expected 2600 is 260 hits at 10 points each.
        assertEquals(String.valueOf(260 * 2 * 5), score(game));
        // The level stays at 5 no matter how many hits follow, and the frame drawn is the stage 5
        // frame.
        assertEquals(5, PlayerProfile.getInstance().getLevel());
        touch(game, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.person_3_layer_1_state_5_frame_2, shownRes(game.characterImage));
    }

    @Test
    public void handHintKeepsGoingUntilFiveHits() {
        GameActivity game = startGame().get();
        // After four hits and one idle second the hint still shows; the fifth hit hides it within
        // 400 ms.
        hit(game, 4);
        advance(1000);
        assertEquals(View.VISIBLE, game.handImage.getVisibility());
        hit(game, 1);
        advance(400);
        assertEquals(View.INVISIBLE, game.handImage.getVisibility());
    }

    @Test
    public void countdownStartsOnTheFirstHitDrivesTheBarAndEndsWithTheScore() {
        // With no ad to continue with, the end of the countdown goes straight to the result
        // screen.
        CmsRewardHelper.setFill(false);
        GameActivity game = startGame().get();
        // Five seconds with no hit leave the bar full, because the countdown starts only on the
        // first hit.
        advance(5000);
        assertEquals(100, game.progressBar.getProgress());
        hit(game, 3);
        // With 11 of the 22 seconds gone the bar reads 50; the next 11 seconds end the game.
        advance(11000);
        assertEquals(50, game.progressBar.getProgress());
        advance(11000);
        // Hits after the end don't count: the score stays 3, the same value stored in
        // PlayerProfile.
        hit(game, 2);
        assertEquals("3", score(game));
        assertEquals(3, PlayerProfile.getInstance().score);
        assertEquals(FinishActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        // The game finishes itself once it has started the result screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void losePopupComesBackAfterLeavingTheGameAndGivesUpToTheResultScreen() {
        ActivityController<GameActivity> controller = startGame();
        GameActivity game = controller.get();
        hit(game, 4);
        advance(22000);
        assertTrue(game.losePopup.isShowing());
        // Stopping the activity dismisses the popup, and it is shown again 2 s after restart. No
        // result screen is started until the give-up button is tapped.
        controller.pause().stop();
        assertFalse(game.losePopup.isShowing());
        controller.restart().resume();
        advance(2000);
        assertTrue(game.losePopup.isShowing());
        assertNull(nextStarted(game));
        game.losePopup.findViewById(R.id.btnLose).performClick();
        assertEquals(FinishActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void continueWatchesTheVideoAndPlaysAFourSecondRoundThatEndsAgain() {
        GameActivity game = startGame().get();
        hit(game, 1);
        advance(22000);
        // Continue shows the rewarded video. Running the queued work hides the popup and starts a
        // 4-second round with a full bar and the hand hint shown again.
        game.losePopup.findViewById(R.id.btnContinue).performClick();
        idle();
        assertFalse(game.losePopup.isShowing());
        assertEquals(4, PlayerProfile.getInstance().secondsLeft);
        assertEquals(100, game.progressBar.getProgress());
        assertEquals(View.VISIBLE, game.handImage.getVisibility());
        assertNull(nextStarted(game));

        // This round's countdown also waits for a hit. Two seconds after it the bar is at half,
        // and two more seconds end the game with no second popup.
        hit(game, 1);
        advance(2000);
        assertEquals(50, game.progressBar.getProgress());
        advance(2000);
        assertFalse(game.losePopup.isShowing());
        // The score of 2 is the first round's hit plus this round's hit.
        assertEquals(2, PlayerProfile.getInstance().score);
        assertEquals(FinishActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void continueWithoutAVideoSaysSoAndFinishes() {
        GameActivity game = startGame().get();
        hit(game, 1);
        advance(22000);
        // Fill is switched off only after the popup has appeared, so the video is missing at the
        // moment of the tap. The toast reports it and the result screen starts.
        CmsRewardHelper.setFill(false);
        game.losePopup.findViewById(R.id.btnContinue).performClick();
        assertEquals(game.getString(R.string.rewardVideoUnavailable), lastToast());
        assertEquals(FinishActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void backShowsTheInterstitialThenClosesWithoutResultAndStopsTheTimers() {
        ActivityController<GameActivity> controller = startGame();
        GameActivity game = controller.get();
        hit(game, 1);
        // Both the game's own back button and the system back end the game without starting a
        // result screen.
        game.findViewById(R.id.btnBack).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertNull(nextStarted(game));
        // Five seconds after the stop, secondsLeft is still 22, so the countdown no longer ticks.
        controller.pause().stop();
        advance(5000);
        assertEquals(22, PlayerProfile.getInstance().secondsLeft);

        GameActivity second = startGame().get();
        second.onBackPressed();
        idle();
        assertTrue(second.isFinishing());
        assertNull(nextStarted(second));
    }
}
