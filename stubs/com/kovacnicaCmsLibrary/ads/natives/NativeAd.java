/*
 * Stand-in for the ad service library's native ad: a blank test ad whose image is the app's icon.
 */
package com.kovacnicaCmsLibrary.ads.natives;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class NativeAd {

    private final String adId;
    private final String imageUrl;

    public NativeAd(Context context, String adId) {
        this.adId = adId;
        this.imageUrl = "drawable://" + context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
    }

    public String getTitle() {
        return "Test ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdId() {
        return adId;
    }

    public View getAdChoicesView(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        return label;
    }

    public void registerViewsForInteraction(Activity activity, View root, List<View> views) {
    }
}
