/*
 * Scales and fades each child of a horizontally scrolling RecyclerView by how far its left edge is
 * from the centred slot, and snaps a RecyclerViewPager back to its current page once scrolling
 * stops. Scale and alpha run from 1 at the centre down to 0.5.
 */
package com.zallalin.aplication.template.customComponents;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class CenterScaleScrollListener extends RecyclerView.OnScrollListener {
    public CenterScaleScrollListener() {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only a RecyclerViewPager is snapped; any other RecyclerView just receives the scaling in
        // onScrolled.
        if(newState==RecyclerView.SCROLL_STATE_IDLE && recyclerView instanceof RecyclerViewPager){
            recyclerView.scrollToPosition(((RecyclerViewPager) recyclerView).getCurrentPosition());
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int childCount = recyclerView.getChildCount();
        if (childCount == 0) {
            return;
        }
        View firstView = recyclerView.getChildAt(0);
        int viewWidth = firstView.getWidth();
        // The left edge an item as wide as the first child has when centred; for example, a width
        // of 1000 and a child width of 400 give 300.
        int parentMiddle = (recyclerView.getWidth() - viewWidth) / 2;
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            float ratio = 0f;
            // With the numbers above, a left edge of 100 gives ratio (300-100)/400 = 0.5 and scale
            // 0.75, and a left edge of 300 gives ratio 0 and scale 1.
            if (child.getLeft() <= parentMiddle) {

                if (child.getLeft() >= parentMiddle -
                        child.getWidth()) {
                    ratio = (parentMiddle - child.getLeft()) * 1.0f /
                            child.getWidth();
                } else {
                    ratio = 1f;
                }
                child.setScaleY(1-ratio * 0.5f);
                child.setScaleX(1-ratio * 0.5f);
                child.setAlpha(1-ratio * 0.5f);
            } else {
                // On the right, a left edge of 500 gives ratio (1000-300-500)/400 = 0.5 and scale
                // 0.75; past 700 the ratio stays 0, so scale and alpha stay at 0.5.
                if (child.getLeft() <= recyclerView.getWidth() -
                        parentMiddle) {
                    ratio = (recyclerView.getWidth() - parentMiddle -
                            child.getLeft()) * 1.0f / child.getWidth();
                }
                child.setScaleY(ratio * 0.5f + 0.5f);
                child.setScaleX(ratio * 0.5f + 0.5f);
                child.setAlpha(ratio * 0.5f + 0.5f);
            }
        }
    }
}
