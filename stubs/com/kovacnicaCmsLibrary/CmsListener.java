/*
 * Stand-in for the ad service library (no network): the callbacks it sends to the activity that
 * BaseActivity hands over.
 */
package com.kovacnicaCmsLibrary;

public interface CmsListener {
    void onCmsRestarted();

    void onAdShown(String id);

    void onAdFailed(String id);

    void onAdClosed(String id);

    void onAdLoaded(String id);

    void onNativeLoaded(String id);

    void onRewardEarned(String id);
}
