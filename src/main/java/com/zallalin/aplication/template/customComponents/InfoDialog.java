/*
 * Shows the info popup, whose six image buttons close it, share a store link, open the store
 * rating page, start a feedback email, open the publisher's store search and toggle sound.
 * onCreate wires every button to the single onClick switch, reads the saved sound setting and
 * builds a RaterDialog that is used here only for its feedback email. The four buttons that open
 * another screen pass through isClickThrottled, which keeps one shared timestamp for all of them,
 * while close and the sound toggle act on every tap. The sound flag is kept in the soundOn field,
 * the "sound" preference and the SoundManager, and the toggle updates all three together.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.LayoutRes;
import android.support.v4.app.ShareCompat;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Hit.Me.R;
import com.zallalin.aplication.template.storage.PrefsManager;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.List;

public class InfoDialog extends BlurDialog implements View.OnClickListener {
    Activity activity;
    ImageView closeButton, shareButton, rateButton, feedbackButton, moreAppsButton, musicButton;
    boolean soundOn;
    RaterDialog rater;
    /**
     * Elapsed-realtime of the last click that isClickThrottled accepted. Share, rate, feedback and
     * more-apps share this one value, so a tap on any of them also blocks the other three for 1.5
     * seconds.
     */
    long lastClickTime = 0;

    public InfoDialog(Activity activity, @LayoutRes int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_popup_dialog);
        closeButton = findViewById(R.id.btnClose);
        shareButton = findViewById(R.id.share);
        rateButton = findViewById(R.id.rate);
        feedbackButton = findViewById(R.id.feedback);
        moreAppsButton = findViewById(R.id.moreApps);
        musicButton = findViewById(R.id.music);

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);

        // Defaults to true when no "sound" value has been saved yet, so sound starts on.
        soundOn = PrefsManager.getInstance(activity).getBoolean("sound", true);

        // Arguments are a zero-hour interval, one launch, a four-star threshold, the feedback
        // address from resources, and true to reset the stored version marker. Only
        // sendFeedbackEmail is called on it here; the rating dialog itself is not shown.
        rater = new RaterDialog(activity, PrefsManager.getInstance(activity).getPrefs(), 0, 1, 4, activity.getString(R.string.feedbackMail), true);

        // Needs musicButton, so it must run after the findViewById calls above.
        updateSoundIcon();
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close plays the click and dismisses without the throttle check.
            case R.id.btnClose:
                SoundManager.getInstance(activity).playSounds(R.raw.click);
                dismiss();
                break;
            case R.id.share:
                if (!isClickThrottled()) {
                    SoundManager.getInstance(activity).playSounds(R.raw.click);
                    // Shares this package's store page URL as plain text through the system
                    // chooser, with the app name as the subject.
                    ShareCompat.IntentBuilder
                            .from(activity)
                            .setText("https://play.google.com/store/apps/details?id=" + activity.getPackageName())
                            .setType("text/plain")
                            .setSubject(activity.getString(R.string.app_name))
                            .setChooserTitle(R.string.share_title_text)
                            .startChooser();
                }
                break;
            case R.id.rate:
                if (!isClickThrottled()) {
                    SoundManager.getInstance(activity).playSounds(R.raw.click);
                    openRatingPage(activity);
                }
                break;
            case R.id.feedback:
                if (!isClickThrottled()) {
                    SoundManager.getInstance(activity).playSounds(R.raw.click);
                    if (rater != null) {
                        rater.sendFeedbackEmail();
                    }
                }
                break;
            case R.id.moreApps:
                if (!isClickThrottled()) {
                    SoundManager.getInstance(activity).playSounds(R.raw.click);
                    openMoreApps(activity);
                }
                break;
            case R.id.music:
                // Flips the flag, then brings the icon, the saved "sound" preference and the
                // SoundManager in line with it. This case is not throttled, so each tap toggles.
                soundOn = !soundOn;
                updateSoundIcon();
                PrefsManager.getInstance(activity).putBoolean("sound", soundOn);
                SoundManager.getInstance(activity).setSoundEnabled(soundOn);
                SoundManager.getInstance(activity).playSounds(R.raw.click);
                break;

        }
    }

    private void updateSoundIcon() {
        if (soundOn) {
            musicButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.sound_on));
        } else {
            musicButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.sound_off));
        }
    }

    /**
     * Tries the market: URI first. Only an ActivityNotFoundException falls through to the web
     * store URL, and if that also throws, a short error toast is shown instead.
     */
    private void openRatingPage(Activity act) {
        try {
            act.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + act.getPackageName())));
        } catch (ActivityNotFoundException anfe1) {
            try {
                act.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
            } catch (Exception e) {
                Toast.makeText(act, act.getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void openMoreApps(Activity act) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The publisher name comes from the moreAppsChannel string. Unlike openRatingPage, any
        // exception from the first start triggers the web fallback, which reuses the same intent
        // with new data.
        intent.setData(Uri.parse("market://search?q=pub:" + act.getResources().getString(R.string.moreAppsChannel)));

        try {
            act.startActivity(intent);
        } catch (Exception e) {
            try {
                intent.setData(Uri.parse("http://play.google.com/store/search?q=pub:" + act.getResources().getString(R.string.moreAppsChannel)));
                act.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(act, act.getString(R.string.gp_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ignores clicks that come within 1.5 seconds of the last accepted one
    private boolean isClickThrottled() {
        // Example: with the last accepted click at 10000 ms, a tap at 11200 ms gives 1200 < 1500
        // and is ignored without moving lastClickTime. A tap at 11600 ms is accepted and becomes
        // the new mark.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}
