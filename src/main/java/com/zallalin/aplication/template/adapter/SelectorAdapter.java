/*
 * Draws count dots and marks the one at selectedPosition as selected; nothing else is bound. The
 * holder needs no fields because a dot's look depends only on its selected state.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Hit.Me.R;

/**
 * One dot a carousel page; the current page's dot is selected.
 */
public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.DotHolder> {

    private final Context context;
    private final int count;
    private int selectedPosition;

    public SelectorAdapter(Context context, int count, int selectedPosition) {
        this.context = context;
        this.count = count;
        this.selectedPosition = selectedPosition;
    }

    /**
     * This only stores the index. Dots already bound keep their old state until the caller
     * notifies the adapter and they are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public DotHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DotHolder(LayoutInflater.from(context).inflate(R.layout.item_selector, parent, false));
    }

    @Override
    public void onBindViewHolder(DotHolder holder, int position) {
        // An index outside 0 to count - 1 leaves every dot unselected.
        holder.itemView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    static class DotHolder extends RecyclerView.ViewHolder {
        DotHolder(View view) {
            super(view);
        }
    }
}
