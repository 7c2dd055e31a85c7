/*
 * Shows ScoreEntry objects as leaderboard rows. Each row takes its rank, name and score straight
 * from its entry, with numbers turned into text, and uses the row view's selected state to mark
 * the current user so the layout can style that row. The ConfigCache font is applied once when a
 * holder is created, not on every bind.
 */
package com.zallalin.aplication.template.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Hit.Me.R;
import com.leaderboard.model.ScoreEntry;
import com.zallalin.aplication.template.storage.ConfigCache;

import java.util.ArrayList;

/**
 * Leaderboard rows of rank, name and score; the current user's row is selected.
 */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.RowHolder> {

    private final Activity activity;
    /**
     * Kept by reference. Later changes to this list appear only after the adapter is notified.
     */
    private final ArrayList<ScoreEntry> scores;

    public LeaderboardAdapter(Activity activity, ArrayList<ScoreEntry> scores) {
        this.activity = activity;
        this.scores = scores;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(activity.getLayoutInflater().inflate(R.layout.item_leaderboard, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ScoreEntry entry = scores.get(position);
        holder.rank.setText(String.valueOf(entry.getRank()));
        holder.name.setText(entry.getName());
        holder.score.setText(String.valueOf(entry.getScore()));
        // Set on every bind to either true or false, so a recycled row never keeps the highlight
        // of an earlier entry.
        holder.itemView.setSelected(entry.isCurrentUser());
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView rank, name, score;

        RowHolder(View view) {
            super(view);
            rank = view.findViewById(R.id.txtRank);
            name = view.findViewById(R.id.txtName);
            score = view.findViewById(R.id.txtScore);
            rank.setTypeface(ConfigCache.getInstance().getTypeface());
            name.setTypeface(ConfigCache.getInstance().getTypeface());
            score.setTypeface(ConfigCache.getInstance().getTypeface());
        }
    }
}
