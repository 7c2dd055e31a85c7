/*
 * Implements every CmsListener callback as a no-op, so a subclass overrides only the events it
 * reacts to. On each resume it calls the platform's onResume first and then passes itself to
 * CmsRewardHelper.onResume.
 */
package com.zallalin.aplication.template;

import android.app.Activity;

import com.kovacnicaCmsLibrary.CmsListener;
import com.kovacnicaCmsLibrary.CmsRewardHelper;

/**
 * Base of the app's screens: receives the ad service's callbacks, which the screens override.
 */
public class BaseActivity extends Activity implements CmsListener {

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, not only on the first start, so the helper
        // receives the activity each time it is shown again.
        CmsRewardHelper.onResume(this);
    }

    @Override
    public void onCmsRestarted() {
    }

    @Override
    public void onAdShown(String id) {
    }

    @Override
    public void onAdFailed(String id) {
    }

    @Override
    public void onAdClosed(String id) {
    }

    @Override
    public void onAdLoaded(String id) {
    }

    @Override
    public void onNativeLoaded(String id) {
    }

    @Override
    public void onRewardEarned(String id) {
    }
}
