/*
 * Robolectric tests for the finish screen. They cover hit and coin counts, the stored high score,
 * naming the player, rank submission, the leaderboard dialog, sharing a score image, and leaving
 * through the interstitial. Most tests start from AppTest's finishGame with a hit count, then read
 * results from views, the prefs() store and the last toast. Other players' scores enter the same
 * board by briefly swapping the stored "User" name. Offline runs clear the active network through
 * the ConnectivityManager shadow.
 */
package com.zallalin.aplication.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Hit.Me.R;
import com.leaderboard.LeaderBoardClient;
import com.zallalin.aplication.template.AppTest;
import com.zallalin.aplication.template.customComponents.ChangeNameDialog;
import com.zallalin.aplication.template.helpers.PlayerProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ResultScreenTest extends AppTest {

    private static String text(FinishActivity finish, int id) {
        return ((TextView) finish.findViewById(id)).getText().toString();
    }

    /**
     * Only takes the network away; nothing in these tests restores it afterwards.
     */
    private static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Puts a score on the leaderboard stand-in's board "1" under another player's name. */
    private static void otherPlayer(FinishActivity finish, String name, int score) {
        // Saves the current name (empty if none) and restores it after submitting. The finish
        // screen's own player therefore keeps their name, and only the board gains the other
        // entry.
        String user = prefs().getString("User", "");
        prefs().putString("User", name);
        new LeaderBoardClient(finish).submitScore("1", String.valueOf(score), false, "");
        prefs().putString("User", user);
    }

    @Test
    public void resultShowsHitsAndCoinsAddsThemAndKeepsOnlyAHigherScore() {
        // 12 hits give 2 coins. The stored total of 1002 shows they were added to the 1000 the
        // game starts with.
        FinishActivity finish = finishGame(12);
        assertEquals("12", text(finish, R.id.txtHits));
        assertEquals("2", text(finish, R.id.txtCoins));
        assertEquals(1002, prefs().getInt("Coins", 0));
        assertEquals(View.VISIBLE, finish.highScoreImage.getVisibility());
        assertEquals(12, prefs().getInt("HighScore", 0));
        assertEquals(finish.getString(R.string.guestText), text(finish, R.id.txtUser));
        finish.findViewById(R.id.rankCL).performClick();
        // Cancelling the name dialog must not change the coins already added or the coin text.
        finish.userNameDialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals(1002, prefs().getInt("Coins", 0));
        assertEquals("2", text(finish, R.id.txtCoins));

        // An equal score of 12 is not a new record, so the marker stays invisible and HighScore
        // stays 12.
        FinishActivity second = finishGame(12);
        assertEquals(View.INVISIBLE, second.highScoreImage.getVisibility());
        assertEquals(12, prefs().getInt("HighScore", 0));
    }

    @Test
    public void coinsTakeMoreHitsAbovePersonOne() {
        PlayerProfile.getInstance().setPersonId(3);
        PlayerProfile.getInstance().score = 47;
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        // 47 hits give only 4 coins for person 3, compared with 12 hits giving 2 in the first
        // test.
        assertEquals("4", text(finish, R.id.txtCoins));
    }

    @Test
    public void aNewNameIsStoredShownSubmittedRankedAndOpensTheLeaderboard() {
        FinishActivity finish = finishGame(7);
        finish.findViewById(R.id.rankCL).performClick();
        idle();
        assertTrue(finish.userNameDialog.isShowing());
        EditText name = finish.userNameDialog.findViewById(R.id.txtName);
        // With no stored name, the dialog opens prefilled with "???".
        assertEquals("???", name.getText().toString());

        // Tabs, newlines and repeated spaces must be trimmed at the ends and collapsed inside,
        // giving "Hit Man".
        name.setText("\t Hit   Man \n");
        finish.userNameDialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals("Hit Man", prefs().getString("User", ""));
        assertFalse(finish.userNameDialog.isShowing());
        assertEquals("Hit Man", text(finish, R.id.txtUser));

        // After 3000 ms the submitted score ranks first and the leaderboard dialog opens by
        // itself.
        advance(3000);
        assertEquals("1", text(finish, R.id.txtRank));
        assertTrue(finish.leaderBoardDialog.isShowing());
    }

    @Test
    public void aShortNameOrNoConnectionIsRefused() {
        FinishActivity finish = finishGame(7);
        finish.findViewById(R.id.rankCL).performClick();
        EditText name = finish.userNameDialog.findViewById(R.id.txtName);
        // With the same trimming this reduces to "ab c", which must still be refused as too short.
        name.setText("  ab  c ");
        finish.userNameDialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(finish.getString(R.string.changeNameValidationError), lastToast());

        offline(finish);
        name.setText("Hit Man");
        finish.userNameDialog.findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(finish.getString(R.string.noInternetError), lastToast());
        // Offline, the name is not stored and the dialog stays open for another try.
        assertEquals("", prefs().getString("User", ""));
        assertTrue(finish.userNameDialog.isShowing());
    }

    @Test
    public void aRecordIsSubmittedAtOnceAnotherScoreAfterTwoAndAHalfSecondsUnlessClosing() {
        prefs().putString("User", "Hit Man");
        // A new record by a named user is submitted at once, so rank 1 shows after a single idle.
        FinishActivity record = finishGame(9);
        idle();
        assertEquals("1", text(record, R.id.txtRank));

        FinishActivity lower = finishGame(4);
        otherPlayer(lower, "Runner", 10);
        idle();
        // A lower score waits: nothing shows right away, and after 2600 ms it ranks 2 behind
        // Runner's 10.
        assertEquals("", text(lower, R.id.txtRank));
        advance(2600);
        assertEquals("2", text(lower, R.id.txtRank));

        FinishActivity closing = finishGame(4);
        // Finishing before the 2.5 s delay must cancel the delayed submit, so the rank stays
        // empty.
        closing.finish();
        advance(2600);
        assertEquals("", text(closing, R.id.txtRank));
    }

    @Test
    public void leaderboardListsScoresMarksAndScrollsToTheUserAndRenamesFromItUnlessTheNameIsTaken() {
        prefs().putString("User", "Carla");
        FinishActivity finish = finishGame(40);
        // Twelve players at 100 to 111, plus Carla at 40 and Bobby at 30, give 14 rows. That puts
        // Carla at index 12 (rank 13) and Bobby at index 13.
        for (int i = 0; i < 12; i++) otherPlayer(finish, "Player" + i, 100 + i);
        otherPlayer(finish, "Bobby", 30);
        idle();
        finish.findViewById(R.id.rankCL).performClick();
        idle();
        advance(100);

        RecyclerView list = finish.leaderBoardDialog.findViewById(R.id.recycleView);
        assertEquals(14, list.getAdapter().getItemCount());
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        // The list must be scrolled so that the user's row lies between the first and last visible
        // positions.
        assertTrue(first <= 12 && 12 <= last);
        View carla = list.findViewHolderForAdapterPosition(12).itemView;
        assertTrue(carla.isSelected());
        assertEquals("13", ((TextView) carla.findViewById(R.id.txtRank)).getText().toString());
        assertEquals("Carla", ((TextView) carla.findViewById(R.id.txtName)).getText().toString());
        assertEquals("40", ((TextView) carla.findViewById(R.id.txtScore)).getText().toString());
        assertFalse(list.findViewHolderForAdapterPosition(13).itemView.isSelected());
        assertEquals(View.GONE, finish.leaderBoardDialog.findViewById(R.id.progressBar).getVisibility());

        finish.leaderBoardDialog.findViewById(R.id.btnChangeName).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChangeNameDialog);
        ChangeNameDialog rename = (ChangeNameDialog) ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.txtName)).setText("Bobby");
        rename.findViewById(R.id.btnOk).performClick();
        idle();
        // Bobby already has a score on the board, so the rename is refused and the stored user
        // stays "Carla".
        assertEquals(finish.getString(R.string.changeNameError), lastToast());
        assertEquals("Carla", prefs().getString("User", ""));

        // The second click is expected to reshow the same rename dialog object found above.
        finish.leaderBoardDialog.findViewById(R.id.btnChangeName).performClick();
        ((EditText) rename.findViewById(R.id.txtName)).setText("Carla Two");
        rename.findViewById(R.id.btnOk).performClick();
        // After 2600 ms the board must still hold 14 rows, with Carla's row renamed in place. The
        // row above it is Player0 with 100, the lowest of the twelve.
        advance(2600);
        assertEquals("Carla Two", text(finish, R.id.txtUser));
        assertEquals(14, list.getAdapter().getItemCount());
        carla = list.findViewHolderForAdapterPosition(12).itemView;
        assertEquals("Carla Two", ((TextView) carla.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Player0", ((TextView) list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void leaderboardWithNoScoresSaysSoAndClosesListsOthersBeforeTheUsersScoreAndOfflineSaysNoInternet() {
        prefs().putString("User", "Carla");
        // A score of 0 with no other entries gives the leaderboard error toast and no dialog.
        FinishActivity finish = finishGame(0);
        finish.findViewById(R.id.rankCL).performClick();
        idle();
        assertEquals(finish.getString(R.string.leaderboardError), lastToast());
        assertFalse(finish.leaderBoardDialog.isShowing());

        otherPlayer(finish, "Rival A", 50);
        otherPlayer(finish, "Rival B", 40);
        finish.findViewById(R.id.rankCL).performClick();
        idle();
        // Only the two rivals are listed; the user's 0 does not add a row.
        assertEquals(2, ((RecyclerView) finish.leaderBoardDialog.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        finish.leaderBoardDialog.dismiss();

        offline(finish);
        finish.findViewById(R.id.rankCL).performClick();
        idle();
        assertEquals(finish.getString(R.string.noInternetError), lastToast());
        // Offline, the no-internet toast shows, yet the leaderboard dialog still opens.
        assertTrue(finish.leaderBoardDialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOffersTheScoreImageThroughTheFileProviderOncePerOneAndAHalfSeconds() throws Exception {
        FinishActivity finish = finishGame(21);
        // Both bitmaps load asynchronously. This polls for up to 5 s of real time, idling the main
        // looper each round.
        for (int i = 0; i < 100 && (finish.backgroundBitmap == null || finish.personBitmap == null); i++) {
            Thread.sleep(50);
            idle();
        }
        // The first share click comes 1600 ms in. The second comes 1000 ms after it, which falls
        // inside the 1.5 s window, so it must start nothing.
        advance(1600);
        finish.findViewById(R.id.btnShare).performClick();
        Intent chooser = nextStarted(finish);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is written to the cache directory as shareBitmap.png and offered through the
        // app's file provider under the cache path.
        assertEquals("content://com.Hit.Me.provider/cache/shareBitmap.png", image.toString());
        assertEquals(finish.getString(R.string.share_score_text), share.getStringExtra(Intent.EXTRA_TEXT));
        byte[] png = Files.readAllBytes(new File(finish.getCacheDir(), "shareBitmap.png").toPath());
        Bitmap shared = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(720, shared.getWidth());
        assertEquals(914, shared.getHeight());

        advance(1000);
        finish.findViewById(R.id.btnShare).performClick();
        assertNull(nextStarted(finish));
    }

    @Test
    public void newGameAndBackShowTheInterstitialThenClose() {
        FinishActivity finish = finishGame(3);
        finish.findViewById(R.id.btnNewGame).performClick();
        // The click does not finish the screen at once. Only after idling, while the interstitial
        // is handled, is the screen finishing.
        assertFalse(finish.isFinishing());
        idle();
        assertTrue(finish.isFinishing());

        FinishActivity other = finishGame(3);
        other.onBackPressed();
        idle();
        assertTrue(other.isFinishing());
    }
}
