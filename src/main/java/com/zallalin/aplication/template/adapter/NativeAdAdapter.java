/*
 * Static helpers for native ad views: one shortens long titles and one converts dp to pixels for
 * the current screen density.
 */
package com.zallalin.aplication.template.adapter;

import android.content.Context;
import android.util.TypedValue;

/**
 * Helpers for binding native ads.
 */
public class NativeAdAdapter {

    private static final int MAX_TITLE_LENGTH = 25;

    /**
     * Cuts a title longer than 25 characters to 22 and adds "...".
     */
    public static String truncateText(String text) {
        if (text == null || text.length() <= MAX_TITLE_LENGTH) return text;
        return text.substring(0, MAX_TITLE_LENGTH - 3) + "...";
    }

    /**
     * Example: 10 dp on a screen with density 2.0 gives 20 px.
     */
    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
