/*
 * Shows a leaderboard popup that fetches all-time scores through LeaderBoardClient each time it
 * starts, then lists them in a RecyclerView scrolled to the current user's row. onCreate builds
 * the views, the name-change dialog and the client, with this dialog registered as its callback.
 * onStart then calls loadScores, which shows the progress bar and requests scores, and
 * onScoresLoaded fills the list or dismisses on failure. Close and change-name taps are ignored
 * while the name dialog is showing, and onStop dismisses that dialog so it does not outlive this
 * one.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.Hit.Me.R;
import com.leaderboard.LeaderBoardClient;
import com.leaderboard.model.ScoreEntry;
import com.kovacnicaCmsLibrary.util.ConnectionChecker;
import com.zallalin.aplication.template.adapter.LeaderboardAdapter;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardDialog extends BlurDialog implements View.OnClickListener, LeaderBoardClient.LeaderBoardCallback {
    Activity activity;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;

    /**
     * The list handed to the adapter; each successful load refills it in place.
     */
    ArrayList<ScoreEntry> scores = new ArrayList<>();
    ImageView closeButton, changeNameButton;
    ChangeNameDialog userNameDialog;
    LeaderBoardClient scoreLoader;

    public LeaderBoardDialog(Activity activity, @LayoutRes int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leader_board_popup_dialog);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.btnClose);
        changeNameButton = findViewById(R.id.btnChangeName);
        closeButton.setOnClickListener(this);
        changeNameButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Created once per onCreate and reused for every change-name tap.
        userNameDialog = new ChangeNameDialog(activity, R.layout.user_name_popup_dialog);
        userNameDialog.attachActivity(activity);

        scoreLoader = new LeaderBoardClient(activity);
        scoreLoader.setCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so reopening the dialog fetches the scores again.
        loadScores();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onCreate has run before onStop is called, so userNameDialog is set here.
        if (userNameDialog.isShowing()) userNameDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                if (!userNameDialog.isShowing()) dismiss();
                break;
            case R.id.btnChangeName:
                if (!userNameDialog.isShowing()) userNameDialog.show();
                break;
        }
    }

    @Override
    public void onNameChanged(boolean bSuccess) {

    }

    @Override
    public void onScoresLoaded(boolean bSuccess, ArrayList<ScoreEntry> scores) {
        // Failure, null and empty results all show the error toast and close the dialog. The
        // progress bar is hidden in both branches.
        if (!bSuccess || scores == null || scores.size() <= 0) {
            Toast.makeText(activity, getContext().getString(R.string.leaderboardError), Toast.LENGTH_SHORT).show();
            dismiss();
        } else {
            this.scores.clear();
            this.scores.addAll(scores);
            int pos = 0;
            if (this.scores != null) {
                // A leading entry flagged as the current user is dropped before display. The loop
                // below then scrolls to any other entry that is still flagged as the current user.
                if (this.scores.size() > 0 && this.scores.get(0).isCurrentUser()) {
                    this.scores.remove(0);
                }
                adapter = new LeaderboardAdapter(activity, this.scores);
                recyclerView.setAdapter(adapter);
                // scroll to the current user's entry, or to the top if it is missing
                for (int i = 0; i < this.scores.size(); i++) {
                    if (this.scores.get(i).isCurrentUser()) {
                        pos = i;
                        break;
                    }
                }
            }
            // Example: if the flagged entry is at index 7 after the removal, the list scrolls to
            // row 7. With no flagged entry it stays at row 0.
            layoutManager.scrollToPosition(pos);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onScoreSubmitted(boolean bSuccess, String rank) {

    }

    @Override
    public void onUserRegistered(boolean bSuccess) {

    }

    public void loadScores() {
        // With no connection only a toast is shown: no request is made and the progress bar is not
        // made visible.
        if (!ConnectionChecker.isConnected(activity)) {
            Toast.makeText(activity, R.string.noInternetError, Toast.LENGTH_SHORT).show();
        } else if (scoreLoader != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The result arrives through onScoresLoaded, because onCreate registered this dialog
            // as the client's callback.
            scoreLoader.requestScores("1", "alltime", activity.getString(R.string.games_center_identity), new boolean[]{true});
        } else {
            // Reached only when scoreLoader is null, as before onCreate has run; it reports the
            // leaderboard error and closes.
            Toast.makeText(activity, getContext().getString(R.string.leaderboardError), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
