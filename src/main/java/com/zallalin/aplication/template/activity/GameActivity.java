/*
 * Runs a timed tapping round against one character. Each touch on the root layout counts a hit,
 * swaps the character to its hit frame, plays a sound, and sprays particles from the mouth centre
 * measured from the mouth image's pixels. A one-second countdown kept in PlayerProfile.secondsLeft
 * starts on the first hit and drives the progress bar. When it reaches zero the score is stored
 * and either a lose dialog offering a rewarded video opens once, or FinishActivity starts. Ad
 * callbacks, and the dialog's dismiss callback, decide whether play resumes with four extra
 * seconds or the activity closes.
 */
package com.zallalin.aplication.template.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.Hit.Me.R;
import com.effects.particles.ParticleEmitter;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.helpers.LoadingManager;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.customComponents.AutoScaleTextView;
import com.zallalin.aplication.template.customComponents.BlurDialog;
import com.zallalin.aplication.template.customComponents.LoseDialog;
import com.zallalin.aplication.template.storage.ConfigCache;

import java.util.Random;

public class GameActivity extends BaseActivity implements BlurDialog.BlurDialogAction {

    ImageView btnBack;

    ImageView characterImage;
    ImageView handImage;
    ImageView punchImage;
    ImageView mouthImage;
    AutoScaleTextView hitsText;
    ConstraintLayout rootLayout;
    ProgressBar progressBar;

    /**
     * Denominator of the progress bar percentage: 22 for the first round and 4 after a reward
     * continue, so the bar refills relative to the time granted.
     */
    float timeLimit;

    /**
     * Screen coordinates of the character view's top-left corner, which blood emission is offset
     * from.
     */
    int[] characterPosition;
    int[] mouthTopLeft;
    int[] mouthTopRight;
    int[] mouthBottomLeft;

    /**
     * Five states with two drawables each: state s keeps its idle frame at index (s-1)*2 and its
     * hit frame at index (s-1)*2+1.
     */
    int[] personFrames;
    int[] punchFrames;

    View.OnTouchListener touchListener;
    Random random;

    ParticleEmitter bloodEffect;

    LoseDialog losePopup;

    int personId = 1;
    /**
     * Raw tap count; the displayed and stored score are derived from it together with personId.
     */
    int hits = 0;
    int stage = 1;
    /**
     * Set by both back paths so a closing interstitial finishes the activity instead of opening
     * FinishActivity.
     */
    boolean exitRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        initViews();
    }

    private void initViews() {

        btnBack = findViewById(R.id.btnBack);
        characterImage = findViewById(R.id.imgCharacter);
        handImage = findViewById(R.id.hand);
        punchImage = findViewById(R.id.imgPunch);
        mouthImage = findViewById(R.id.imgMouth);
        hitsText = findViewById(R.id.txtHitsNumber);
        rootLayout = findViewById(R.id.root);
        progressBar = findViewById(R.id.progressBar);

        hitsText.setTypeface(ConfigCache.getInstance().getTypeface());
        hitsText.setTextColor(UIApplication.getColor("coinsTextColorYellow"));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Attached to the root layout only after the mouth is measured, so every emission uses
        // real mouth corners.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        registerHit();
                        // registerHit has already updated stage, so the hit frame matches the new
                        // state; for stage 3 this is index 5.
                        characterImage.setImageDrawable(getResources().getDrawable(personFrames[((stage - 1) * 2) + 1]));

                        // randomInt(1, 2) yields 1 or 2 with equal chance, choosing between the
                        // 150–190 and the 0–30 ranges passed to setSpeedRange.
                        int r = randomInt(1, 2);
                        bloodEffect = new ParticleEmitter(GameActivity.this, 150, R.drawable.blood, 300L)
                                .setAcceleration(0.00005f, 90)
                                .setScaleRange(0.3f, 1.0f)
                                .setFadeOut(270L).setRotationSpeedRange(90.0f, 180.0f);

                        if (r == 1) {
                            bloodEffect.setSpeedRange(0.3f, 0.3f, 150, 190);
                        } else {
                            bloodEffect.setSpeedRange(0.3f, 0.3f, 0, 30);
                        }

                        // Emits from the mouth centre, which is the character's screen position
                        // plus the midpoint of the measured top edge and left edge, in
                        // mouth-bitmap pixels.
                        bloodEffect.emit(characterPosition[0] + mouthTopLeft[0] + (mouthTopRight[0] - mouthTopLeft[0]) / 2,
                                characterPosition[1] + mouthTopLeft[1] + (mouthBottomLeft[1] - mouthTopLeft[1]) / 2, 120, 500);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Restores the idle frame of the current stage when the finger lifts.
                        characterImage.setImageDrawable(getResources().getDrawable(personFrames[(stage - 1) * 2]));
                        bloodEffect.stopEmitting();
                        break;

                }

                return true;
            }
        };

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitRequested = true;
                // When showAd returns false the activity finishes at once; otherwise onAdClosed
                // finishes it after the interstitial, because exitRequested is set.
                if (!CmsRewardHelper.showAd(GameActivity.this, getString(R.string.cms_interstitial))) {
                    finish();
                }
            }
        });

        losePopup = new LoseDialog(this, R.layout.lose_popup_dialog);
        losePopup.attachActivity(this);

        random = new Random();
        // The round lasts 22 one-second ticks.
        timeLimit = 22;
        // secondsLeft starts equal to timeLimit so the bar begins full.
        PlayerProfile.getInstance().secondsLeft = 22;

        // indexes of frames on normal state and hit state
        personId = PlayerProfile.getInstance().getPersonId();
        characterPosition = new int[2];
        personFrames = new int[10];
        punchFrames = new int[5];

        // Resource names are built from personId; getIdentifier returns 0 for any frame that does
        // not exist.
        for (int i = 0; i < personFrames.length / 2; i++) {
            personFrames[i * 2] = getResources()
                    .getIdentifier("person_" + personId + "_layer_1_state_" + (i + 1) + "_frame_1", "drawable",
                            getPackageName());

            personFrames[(i * 2) + 1] = getResources()
                    .getIdentifier("person_" + personId + "_layer_1_state_" + (i + 1) + "_frame_2", "drawable",
                            getPackageName());
        }

        for (int i = 1; i <= punchFrames.length; i++) {
            punchFrames[i - 1] = getResources()
                    .getIdentifier("punch_" + i, "drawable",
                            getPackageName());
        }

        // initial person position: screen center until the view is laid out
        characterPosition[0] = (int) (UIApplication.screenWidth / 2.0F);
        characterPosition[1] = (int) (UIApplication.screenHeight / 2.0F);

        // show first frame
        characterImage.setImageResource(personFrames[0]);
        mouthImage.setImageResource(getResources().getIdentifier("person_" + personId + "_layer_1_state_" + stage + "_mouth", "drawable",
                getPackageName()));

        // Runs after layout, replacing the screen-centre placeholder with the view's real
        // on-screen location.
        characterImage.post(new Runnable() {
            @Override
            public void run() {
                characterImage.getLocationOnScreen(characterPosition);
            }
        });

        // define positions of mouth
        mouthTopLeft = new int[2];
        mouthBottomLeft = new int[2];
        mouthTopRight = new int[2];

        // Posted after the character runnable, so measurement and the touch listener wait until
        // the mouth view has a size.
        mouthImage.post(new Runnable() {
            @Override
            public void run() {
                measureMouth();

                rootLayout.setOnTouchListener(touchListener);
                scheduleHandHint();
            }
        });

        // measureMouth reads getDrawingCache, which needs this cache enabled before the posted
        // runnable runs.
        mouthImage.setDrawingCacheEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks are cancelled in onPause, so a running countdown resumes here; before the first
        // hit nothing is scheduled.
        if (timerRunning) {
            scheduleTimerTick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pending hand and timer callbacks are dropped only when the activity is actually closing.
        if (isFinishing()) {
            handHandler.removeCallbacks(handRunnable);
            timerHandler.removeCallbacks(timerRunnable);
        }

        if (losePopup.isShowing()) {
            // Marks that the dialog was closed by stopping, so onDismissed will not open
            // FinishActivity; a later app-start ad close can offer the dialog again.
            finishPending = true;
            losePopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        exitRequested = true;
        if (!CmsRewardHelper.showAd(this, getString(R.string.cms_interstitial))) {
            finish();
        }
    }

    private void registerHit() {
        // Once time is out, taps no longer count or restart the timer.
        if (PlayerProfile.getInstance().secondsLeft < 1)
            return;

        // The countdown starts on the first counted hit, and again on the first hit after a reward
        // continue, because showLosePopupOrFinish clears timerRunning.
        if (!timerRunning) {
            timerRunning = true;
            scheduleTimerTick();
        }
        hits++;
        handTicks++;
        if (personId > 1) {
            // Example: personId 3 and 10 hits shows 10 * 2 * 5 = 100.
            hitsText.setText(String.valueOf(hits * (personId - 1) * 5));
        } else {
            hitsText.setText(String.valueOf(hits));
        }

        // Advances one state per 50 hits, capped at 5; 120 hits gives stage 3.
        stage = (hits / 50) + 1;
        if (stage > 5)
            stage = 5;
        PlayerProfile.getInstance().setLevel(stage);

        int sound;
        // Only a roll of 1 passes, so about one hit in ten plays one of eight "ouch" sounds; the
        // rest play one of ten punch sounds.
        if (randomInt(1, 10) < 2) {
            int n = randomInt(1, 8);
            sound = getResources().getIdentifier("ouch_" +
                    PlayerProfile.getInstance().getIconSuffix() + "_" + n, "raw", getPackageName());
        } else {
            int n = randomInt(1, 10);
            sound = getResources().getIdentifier("punch" + n, "raw",
                    getPackageName());
        }
        SoundManager.getInstance(GameActivity.this).playSounds(new int[]{sound});

        // sometimes show a punch effect
        if (randomInt(1, 100) < 15) {
            // Reached when randomInt(1, 100) is 1 to 14, about 14% of hits; the punch is a third
            // of the character's width and is offset randomly, e.g. width 300 gives 100 px with
            // left margin 25–200 and top margin 25–50.
            int index = randomInt(0, 4);
            punchImage.setImageDrawable(getResources().getDrawable(punchFrames[index]));
            int punchSize = characterImage.getWidth() / 3;

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) punchImage.getLayoutParams();
            layoutParams.width = punchSize;
            layoutParams.height = punchSize;
            layoutParams.setMargins(randomInt(punchSize / 4, punchSize * 2), randomInt(punchSize / 4, punchSize / 2), 0, 0);
            punchImage.setLayoutParams(layoutParams);

            // Cancels any pending hide first, so a new punch gets its own full 500 ms on screen.
            hidePunchEffect();
            showPunchEffect();
        }
    }

    private Handler punchHandler = new Handler();

    private Runnable hidePunchRunnable = new Runnable() {
        @Override
        public void run() {
            punchImage.setVisibility(View.INVISIBLE);
        }
    };

    private void showPunchEffect() {
        punchImage.setVisibility(View.VISIBLE);
        punchHandler.postDelayed(hidePunchRunnable, 500);
    }

    private void hidePunchEffect() {
        punchHandler.removeCallbacks(hidePunchRunnable);
        punchImage.setVisibility(View.INVISIBLE);
    }

    private boolean handToggle = false;
    /**
     * Counted up by registerHit; the hint keeps animating while this is under 5.
     */
    private int handTicks = 0;

    private Handler handHandler = new Handler();

    /**
     * Alternates the two hand drawables every 300 ms, stopping and hiding the hand once five hits
     * have been made.
     */
    private Runnable handRunnable = new Runnable() {
        @Override
        public void run() {
            if (handToggle) {
                handImage.setImageDrawable(getResources().getDrawable(R.drawable.hand_2));
            } else {
                handImage.setImageDrawable(getResources().getDrawable(R.drawable.hand_1));
            }
            handToggle = !handToggle;

            if (handTicks < 5)
                scheduleHandHint();
            else
                hideHandHint();
        }
    };

    private void hideHandHint() {
        handHandler.removeCallbacks(handRunnable);
        handImage.setVisibility(View.INVISIBLE);
    }

    private void scheduleHandHint() {
        handHandler.postDelayed(handRunnable, 300);
    }

    /**
     * True while the one-second countdown is scheduled; onResume reads it to restart ticking.
     */
    boolean timerRunning = false;

    private Handler timerHandler = new Handler();

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            PlayerProfile.getInstance().secondsLeft--;
            // Example: with timeLimit 22 and 11 seconds left the bar shows 50.
            float progress = (PlayerProfile.getInstance().secondsLeft / timeLimit * 100);
            progressBar.setProgress((int) progress);
            if (PlayerProfile.getInstance().secondsLeft > 0) {
                scheduleTimerTick();
            } else {
                onTimeUp();
            }
        }
    };

    /**
     * The stored score uses the same person scaling as the on-screen one.
     */
    private void onTimeUp() {
        // time is up, finalize result!
        timerHandler.removeCallbacks(timerRunnable);

        // Stores the same scaled score the hits text displays.
        if (personId > 1) {
            PlayerProfile.getInstance().score = hits * (personId - 1) * 5;
        } else {
            PlayerProfile.getInstance().score = hits;
        }

        showLosePopupOrFinish();
    }

    private void scheduleTimerTick() {
        timerHandler.postDelayed(timerRunnable, 1000);
    }


    /**
     * Limits the lose dialog to one offer; a second time-up goes straight to FinishActivity.
     */
    boolean rewardShown = false;
    boolean finishPending = false;
    /**
     * Opens the lose dialog only when a reward video is available and none was offered yet; if the
     * dialog is already open it does nothing.
     */
    private void showLosePopupOrFinish() {
        timerRunning = false;
        if (CmsRewardHelper.isAdAvailable(this, getString(R.string.cms_video_reward)) && !rewardShown) {
            if (!losePopup.isShowing()) {
                rewardShown = true;
                finishPending = false;
                losePopup.show();
            }
        } else {
            startActivity(new Intent(GameActivity.this, FinishActivity.class));
            finish();
        }
    }

    /**
     * Inclusive on both ends: randomInt(1, 2) is nextInt(2) + 1, so 1 or 2.
     */
    private int randomInt(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    // scans the mouth image for the black area to find its corners
    private void measureMouth() {
        Bitmap mouthBitmap = mouthImage.getDrawingCache();
        int[] imagePixels = new int[mouthBitmap.getWidth() * mouthBitmap.getHeight()];
        mouthBitmap.getPixels(imagePixels, 0, mouthBitmap.getWidth(), 0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        // State machine: 1 looks for the first exactly opaque black pixel, 2 for the first
        // non-black pixel after it, 3 for the first later row whose pixel at the top-left column
        // is not black, and 4 stops.
        int state = 1;
        for (int i = 0; i < mouthBitmap.getHeight(); i++) {
            if (state == 4) {
                break;
            }

            for (int j = 0; j < mouthBitmap.getWidth(); j++) {
                int pixel = imagePixels[(i * mouthBitmap.getWidth()) + j];
                if (pixel == Color.BLACK) {
                    if (state == 1) {
                        mouthTopLeft[0] = j;
                        mouthTopLeft[1] = i;
                        state++;
                    }
                } else {
                    if (state == 2) {
                        mouthTopRight[0] = j - 1;
                        mouthTopRight[1] = i;
                        state++;
                    } else if (state == 3 && j == mouthTopLeft[0]) {
                        mouthBottomLeft[1] = i;
                        state++;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDismissed(BlurDialog blurDialog) {
        // With no time left the game ends, unless onStop caused the dismiss; otherwise a reward
        // added four seconds and play resumes.
        if (PlayerProfile.getInstance().secondsLeft < 1) {
            if (!finishPending) {
                startActivity(new Intent(GameActivity.this, FinishActivity.class));
                finish();
            }
        } else {
            handImage.setVisibility(View.VISIBLE);
            // secondsLeft was set to 4 by onRewardEarned, so the bar starts full against the new
            // limit.
            timeLimit = 4;
            progressBar.setProgress(100);
            // Starting at 2, the hint hides after three more hits.
            handTicks = 2;
            scheduleHandHint();
        }
    }

    @Override
    public void onCmsRestarted() {
        super.onCmsRestarted();
        // Shows loading only when the config value is "YES", ignoring case.
        LoadingManager.getInstance().showLoadingIf(this, getString(R.string.cms_app_start),
                ConfigCache.getInstance().getString("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    public void onAdShown(String adTag) {
        LoadingManager.getInstance().hide();
    }

    @Override
    public void onAdFailed(String adTag) {
        LoadingManager.getInstance().dismiss();
    }

    @Override
    public void onAdClosed(String adTag) {
        super.onAdClosed(adTag);
        // Closing the reward video dismisses the dialog, and onDismissed then continues or ends
        // the round depending on secondsLeft.
        if (adTag.equalsIgnoreCase(getString(R.string.cms_video_reward))) {
            losePopup.dismiss();
        } else if (adTag.equalsIgnoreCase(getString(R.string.cms_interstitial))) {
            if (exitRequested) {
                finish();
            } else {
                startActivity(new Intent(this, FinishActivity.class));
                finish();
            }
        } else if (adTag.equalsIgnoreCase(getString(R.string.cms_app_start))) {
            // Reached after onStop closed the dialog; clearing rewardShown lets the dialog be
            // offered again.
            if (finishPending) {
                rewardShown = false;
                showLosePopupOrFinish();
            }
        }
    }

    @Override
    public void onRewardEarned(String adTag) {
        super.onRewardEarned(adTag);
        // Grants four more seconds, which onDismissed reads as the signal to continue.
        PlayerProfile.getInstance().secondsLeft = 4;
    }
}
