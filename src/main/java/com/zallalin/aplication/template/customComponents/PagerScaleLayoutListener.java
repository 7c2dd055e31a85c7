/*
 * Runs on every layout change of a RecyclerViewPager and shrinks and fades the children beside the
 * current page to 0.5 scale and alpha. This matches the minimum that CenterScaleScrollListener
 * applies while scrolling. The view is cast without a check, so the listener must only be attached
 * to a RecyclerViewPager.
 */
package com.zallalin.aplication.template.customComponents;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class PagerScaleLayoutListener implements View.OnLayoutChangeListener {

    public PagerScaleLayoutListener() {
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // With two children, current position 0 means child 0 is the page on screen, so child 1 is
        // dimmed; at any other position, child 0 is taken to be the previous page and is dimmed
        // instead.
        if (((RecyclerViewPager)v).getChildCount() < 3) {
            if (((RecyclerViewPager)v).getChildAt(1) != null) {
                if (((RecyclerViewPager)v).getCurrentPosition() == 0) {
                    View v1 = ((RecyclerView)v).getChildAt(1);
                    v1.setScaleY(0.5f);
                    v1.setScaleX(0.5f);
                    v1.setAlpha(0.5f);

                } else {
                    View v1 = ((RecyclerViewPager)v).getChildAt(0);
                    v1.setScaleY(0.5f);
                    v1.setScaleX(0.5f);
                    v1.setAlpha(0.5f);
                }
            }
        } else {
            // With three or more children, the code dims children 0 and 2 and leaves child 1
            // unchanged as the centred page.
            if (((RecyclerViewPager)v).getChildAt(0) != null) {
                View v0 = ((RecyclerViewPager)v).getChildAt(0);
                v0.setScaleY(0.5f);
                v0.setScaleX(0.5f);
                v0.setAlpha(0.5f);
            }

            if (((RecyclerViewPager)v).getChildAt(2) != null) {
                View v2 = ((RecyclerViewPager)v).getChildAt(2);
                v2.setScaleY(0.5f);
                v2.setScaleX(0.5f);
                v2.setAlpha(0.5f);
            }
        }
    }
}
