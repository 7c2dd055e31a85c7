/*
 * Stand-in for the leaderboard game server's client: one row of a board.
 */
package com.leaderboard.model;

public class ScoreEntry {

    private final int rank;
    private final String name;
    private final int score;
    private final boolean currentUser;

    public ScoreEntry(int rank, String name, int score, boolean currentUser) {
        this.rank = rank;
        this.name = name;
        this.score = score;
        this.currentUser = currentUser;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public boolean isCurrentUser() {
        return currentUser;
    }
}
