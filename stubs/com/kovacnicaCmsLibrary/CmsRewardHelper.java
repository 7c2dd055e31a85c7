/*
 * Stand-in for the ad service library: no network, it serves blank test ads at once. Each shown ad
 * posts onAdShown, then onRewardEarned for a rewarded video, then onAdClosed to the activity. A
 * started loading session is answered with onAdShown to the screen in front, and showReward shows
 * its ad only inside a session. A restart is reported when the screen in front is resumed again
 * with no other screen resumed in between. Only a test's own call to setFill(false) turns its fill
 * off.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kovacnicaCmsLibrary.ads.natives.NativeAd;

public class CmsRewardHelper {

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static boolean fill = true;
    private static boolean adShowing;
    private static boolean sessionRunning;
    private static CmsListener front;
    private static int nativeImpressions;

    public static void setFill(boolean value) {
        fill = value;
    }

    /** Called by the app's activities on resume: a restart when the app comes back, then fills the natives. */
    public static void onResume(final CmsListener listener) {
        final boolean restarted = listener == front;
        front = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (restarted) listener.onCmsRestarted();
                listener.onAdLoaded("native");
            }
        });
    }

    public static boolean showAd(Activity activity, String id) {
        return show(activity, id, false);
    }

    public static boolean showRewardedVideo(Activity activity, String id) {
        return show(activity, id, true);
    }

    public static boolean showReward(Activity activity, String id) {
        return sessionRunning && show(activity, id, false);
    }

    private static boolean show(Activity activity, final String id, final boolean rewarded) {
        if (!fill || !(activity instanceof CmsListener)) return false;
        final CmsListener listener = (CmsListener) activity;
        adShowing = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShown(id);
                if (rewarded) listener.onRewardEarned(id);
                adShowing = false;
                listener.onAdClosed(id);
            }
        });
        return true;
    }

    public static boolean isAdShowing() {
        return adShowing;
    }

    public static boolean isAdAvailable(Context context, String id) {
        return fill;
    }

    public static NativeAd getNativeAd(Context context, String id) {
        return fill ? new NativeAd(context, id) : null;
    }

    public static void markNativeShown(Context context, String adId) {
        nativeImpressions++;
    }

    public static int getNativeImpressions() {
        return nativeImpressions;
    }

    public static void startSession() {
        sessionRunning = true;
        if (fill) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (front != null) front.onAdShown("session");
                }
            });
        }
    }

    public static void endSession() {
        sessionRunning = false;
    }

    public static boolean isSessionRunning() {
        return sessionRunning;
    }
}
