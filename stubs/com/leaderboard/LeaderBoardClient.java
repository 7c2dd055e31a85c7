/*
 * Stand-in for the leaderboard game server's client: no network, one in-memory table per board,
 * keyed by the player name the app stores under "User"; a rename moves the player's rows and is
 * refused when another player holds the name. Answers are posted on the main looper.
 */
package com.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.leaderboard.model.ScoreEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardClient {

    public interface LeaderBoardCallback {
        void onUserRegistered(boolean success);

        void onNameChanged(boolean success);

        void onScoresLoaded(boolean success, ArrayList<ScoreEntry> scores);

        void onScoreSubmitted(boolean success, String rank);
    }

    private static final Map<String, Map<String, Integer>> boards = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private LeaderBoardCallback callback;

    public LeaderBoardClient(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(LeaderBoardCallback callback) {
        this.callback = callback;
    }

    public void connect(String identity, String[] scopes) {
        answer(() -> callback.onUserRegistered(true));
    }

    /** Moves the player's rows to the new name on every board, unless another player holds it. */
    public void changeName(String name) {
        String user = user();
        boolean free = true;
        for (Map<String, Integer> table : boards.values()) {
            if (!name.equals(user) && table.containsKey(name)) free = false;
        }
        if (free) {
            for (Map<String, Integer> table : boards.values()) {
                if (table.containsKey(user)) table.put(name, table.remove(user));
            }
        }
        final boolean changed = free;
        answer(() -> callback.onNameChanged(changed));
    }

    public void submitScore(String board, String score, boolean force, String identity) {
        Map<String, Integer> table = table(board);
        String user = user();
        int value = Integer.parseInt(score);
        Integer best = table.get(user);
        if (best == null || value > best) table.put(user, value);
        final String rank = String.valueOf(sorted(table).indexOf(user) + 1);
        answer(() -> callback.onScoreSubmitted(true, rank));
    }

    public void requestScores(String board, String period, String identity, boolean[] options) {
        Map<String, Integer> table = table(board);
        String user = user();
        List<String> names = sorted(table);
        final ArrayList<ScoreEntry> scores = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            scores.add(new ScoreEntry(i + 1, name, table.get(name), name.equals(user)));
        }
        int own = names.indexOf(user);
        if (own >= 0) scores.add(0, scores.get(own));
        answer(() -> callback.onScoresLoaded(true, scores));
    }

    /** Posts the answer to the callback, when one is set. */
    private void answer(Runnable call) {
        if (callback != null) handler.post(call);
    }

    private static Map<String, Integer> table(String board) {
        if (!boards.containsKey(board)) boards.put(board, new HashMap<String, Integer>());
        return boards.get(board);
    }

    private static List<String> sorted(final Map<String, Integer> table) {
        List<String> names = new ArrayList<>(table.keySet());
        Collections.sort(names, (a, b) -> table.get(b) - table.get(a));
        return names;
    }

    private String user() {
        return activity.getSharedPreferences(activity.getPackageName() + ".PREF_NAME", Context.MODE_PRIVATE)
                .getString("User", "");
    }
}
