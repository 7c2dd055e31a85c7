/*
 * Shows the lose popup. A give-up button dismisses it, and a continue button tries to play a
 * rewarded video, showing a toast and dismissing when no video is available.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Hit.Me.R;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.List;

public class LoseDialog extends BlurDialog implements View.OnClickListener {
    Activity activity;
    ImageView loseButton, continueButton;
    /**
     * Set by the first tap and never cleared here, so only one button press per dialog instance
     * takes effect.
     */
    boolean clicked = false;

    public LoseDialog(Activity activity, @LayoutRes int layoutId) {
        super(activity, layoutId);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lose_popup_dialog);
        loseButton = findViewById(R.id.btnLose);
        continueButton = findViewById(R.id.btnContinue);
        loseButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    @Override
    public void onClick(View v) {
        if (!clicked) {
            clicked = true;
            switch (v.getId()) {
                case R.id.btnLose:
                    SoundManager.getInstance(activity).playSounds(R.raw.click);
                    dismiss();
                    break;
                case R.id.btnContinue:
                    SoundManager.getInstance(activity).playSounds(R.raw.click);
                    // A false result means no video was shown. When the call returns true, this
                    // dialog is left open.
                    if (!CmsRewardHelper.showRewardedVideo(activity, activity.getString(R.string.cms_video_reward))) {
                        Toast.makeText(activity, getContext().getString(R.string.rewardVideoUnavailable), Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                    break;
            }
        }
    }
}
