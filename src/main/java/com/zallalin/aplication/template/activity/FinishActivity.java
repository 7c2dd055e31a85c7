/*
 * Shows the end-of-game screen. It turns the last game's score into coins, records a new high
 * score, and submits scores to a leaderboard when a user name is stored. Tapping the rank area
 * opens the name dialog or the leaderboard. The share button builds a picture from two bitmaps
 * loaded in the background plus the score, and the new-game and back actions try an interstitial
 * ad before closing. Native ads arrive through load callbacks and are bound into a panel that
 * swaps places with the logo. The stored "User" preference decides whether scores are submitted
 * and which dialog opens.
 */
package com.zallalin.aplication.template.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Hit.Me.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.leaderboard.LeaderBoardClient;
import com.leaderboard.model.ScoreEntry;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.kovacnicaCmsLibrary.ads.natives.NativeAd;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.adapter.NativeAdAdapter;
import com.zallalin.aplication.template.helpers.LoadingManager;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.customComponents.AutoScaleTextView;
import com.zallalin.aplication.template.customComponents.BlurDialog;
import com.zallalin.aplication.template.customComponents.ChangeNameDialog;
import com.zallalin.aplication.template.customComponents.LeaderBoardDialog;
import com.zallalin.aplication.template.customComponents.RaterDialog;
import com.zallalin.aplication.template.storage.ConfigCache;
import com.zallalin.aplication.template.storage.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for its own buttons, receives leaderboard results through
 * LeaderBoardCallback, and learns through BlurDialogAction when either dialog closes.
 */
public class FinishActivity extends BaseActivity implements View.OnClickListener,LeaderBoardClient.LeaderBoardCallback,BlurDialog.BlurDialogAction {

    ImageView newGameButton, shareButton, highScoreImage,nativeAdImage,logoImage;
    AutoScaleTextView hitsText, coinsText;
    AutoScaleTextView userNameText;
    AutoScaleTextView rankText;
    AutoScaleTextView nativeAdTitle,nativeAdButton;
    RelativeLayout nativeAdLabelHolder;
    RelativeLayout nativeAdHolder;
    RelativeLayout progressView;
    ConstraintLayout nativeAdRoot;
    ConstraintLayout rankLayout;
    ConstraintLayout hitsLayout;
    Bitmap backgroundBitmap;
    Bitmap personBitmap;
    /**
     * Built in initViews and used only for the native ad image: RGB_565, cached in memory but not
     * on disk.
     */
    DisplayImageOptions imageOptions;
    LeaderBoardClient gameCenter;
    LeaderBoardDialog leaderBoardDialog;
    ChangeNameDialog userNameDialog;
    /**
     * Set when the name dialog is opened from the rank area, so that a later successful score
     * submission opens the leaderboard once a name exists.
     */
    boolean waitingForLogin = false;
    /**
     * Time of the last accepted share tap on the elapsedRealtime clock; starts at 0, so the first
     * tap is accepted once the device has been up longer than the debounce window.
     */
    long lastShareClickTime=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        initViews();
        // true adds this game's coins to the profile; the rerun from onDismissed passes false so
        // coins are not credited twice.
        showScore(true);
    }

    private void initViews() {
        hitsLayout = findViewById(R.id.hitsCL);
        rankLayout = findViewById(R.id.rankCL);
        newGameButton = findViewById(R.id.btnNewGame);
        shareButton = findViewById(R.id.btnShare);
        highScoreImage = findViewById(R.id.imgHighScore);
        hitsText = findViewById(R.id.txtHits);
        coinsText = findViewById(R.id.txtCoins);
        userNameText =findViewById(R.id.txtUser);
        rankText =findViewById(R.id.txtRank);
        rankLayout.setOnClickListener(this);
        newGameButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Every score label gets the same configured typeface and the "finishTextColor" colour.
        coinsText.setTypeface(ConfigCache.getInstance().getTypeface());
        hitsText.setTypeface(ConfigCache.getInstance().getTypeface());
        rankText.setTypeface(ConfigCache.getInstance().getTypeface());
        userNameText.setTypeface(ConfigCache.getInstance().getTypeface());
        coinsText.setTextColor(UIApplication.getColor("finishTextColor"));
        hitsText.setTextColor(UIApplication.getColor("finishTextColor"));
        rankText.setTextColor(UIApplication.getColor("finishTextColor"));
        userNameText.setTextColor(UIApplication.getColor("finishTextColor"));
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        nativeAdRoot = findViewById(R.id.nativeItemRoot);
        nativeAdHolder = findViewById(R.id.rlMustViewHolder);
        nativeAdLabelHolder = findViewById(R.id.rlMustViewAdLabelHolder);
        nativeAdImage = findViewById(R.id.imgNativeAd);
        logoImage = findViewById(R.id.imgLogo);
        nativeAdTitle = findViewById(R.id.txtNativeAdTitle);
        nativeAdButton = findViewById(R.id.txtNativeAdButtonTitle);
        progressView = findViewById(R.id.progressImage);
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();


        leaderBoardDialog = new LeaderBoardDialog(this,R.layout.leader_board_popup_dialog);
        leaderBoardDialog.attachActivity(this);
        userNameDialog = new ChangeNameDialog(this,R.layout.user_name_popup_dialog);
        userNameDialog.attachActivity(this);
        gameCenter = new LeaderBoardClient(this);
        gameCenter.setCallback(this);

        // Only connects to the leaderboard service when no user name is stored yet; with a name,
        // scores are submitted directly in showScore.
        if(PrefsManager.getInstance(this).getString("User","").isEmpty()) {
            gameCenter.connect(getString(R.string.games_center_identity), new String[0]);
        }
        loadImages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rankCL:
                // With no name stored, the first tap asks for one. If the name dialog is already
                // up, this falls to the else branch, whose check also fails, so the tap does
                // nothing.
                if(PrefsManager.getInstance(this).getString("User","").isEmpty() && !userNameDialog.isShowing()) {
                    waitingForLogin = true;
                    userNameDialog.show();
                } else {
                    // Guards against stacking dialogs on repeated taps.
                    if(!leaderBoardDialog.isShowing() && !userNameDialog.isShowing()){
                        leaderBoardDialog.show();
                    }
                }
                break;
            case R.id.btnNewGame:
                // showAd returning false means no ad was shown, so the screen closes at
                // once. Otherwise it closes in onAdClosed when the interstitial goes away.
                if (!CmsRewardHelper.showAd(this, getString(R.string.cms_interstitial))) {
                    finish();
                }
                break;

            case R.id.btnShare:
                // Taps inside the debounce window are dropped, so a double tap does not open two
                // share choosers.
                if(!isShareTooSoon()){
                    shareScore();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the new-game button: close now if no interstitial was
        // shown, otherwise close in onAdClosed.
        if (!CmsRewardHelper.showAd(this, getString(R.string.cms_interstitial))) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both dialogs are dismissed when the screen stops, so none is left attached to a hidden
        // activity.
        if(userNameDialog.isShowing()){
            userNameDialog.dismiss();
        }
        if(leaderBoardDialog.isShowing()){
            leaderBoardDialog.dismiss();
        }
        // If the screen is only being covered by an ad, the native panel is hidden and the logo
        // shown. The INVISIBLE state also lets onAdLoaded bind a fresh ad later.
        if (!isFinishing() && CmsRewardHelper.isAdShowing())
            hideNativeAd();
    }

    private void showScore(boolean addCoins) {
        int currentPersonId = PlayerProfile.getInstance().getPersonId();
        int coins;
        // Persons above 1 divide by (id - 1) * 5, so higher ids earn fewer coins, and ids of 1 or
        // below never reach a zero divisor. Example: id 3 with score 47 gives 47 / 10 = 4 coins;
        // id 1 with score 47 gives 47 / 5 = 9. Integer division drops the remainder.
        if (currentPersonId > 1) {
            int bonusHardness = currentPersonId - 1;
            coins = PlayerProfile.getInstance().score / (bonusHardness * 5);
        } else {
            coins = PlayerProfile.getInstance().score / 5;
        }
        if (addCoins) PlayerProfile.getInstance().addCoins(this,coins);

        // A strictly higher score is stored as the new high score and submitted right away; a tie
        // counts as no new record.
        if (PlayerProfile.getInstance().score > PrefsManager.getInstance(this).getInt("HighScore", 0)) {
            highScoreImage.setVisibility(View.VISIBLE);
           PrefsManager.getInstance(this).putInt("HighScore", PlayerProfile.getInstance().score);
            if(!PrefsManager.getInstance(this).getString("User","").isEmpty()) {
                gameCenter.submitScore("1", String.valueOf(PrefsManager.getInstance(this).getInt("HighScore", 0)),false,getString(R.string.games_center_identity));
            }
        } else {
            if(!PrefsManager.getInstance(this).getString("User","").isEmpty()) {
                // When there is no new record, the plain score is submitted after a 2.5 s
                // countdown, and only if the screen is not closing by then. Guests (no name
                // stored) submit nothing in either branch.
                new CountDownTimer(2500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        if(!isFinishing()) {
                            gameCenter.submitScore("1", String.valueOf(PlayerProfile.getInstance().score),false,getString(R.string.games_center_identity));
                        }
                    }
                }.start();
            }
        }
        // The coins label shows what this game earned, computed above, not the profile's coin
        // total.
        hitsText.setText(String.valueOf(PlayerProfile.getInstance().score));
        coinsText.setText(String.valueOf(coins));
        updateUserName();
    }

    /**
     * Guests see the guest label and "???" for rank. For named users the rank label is left alone
     * until onScoreSubmitted fills it in.
     */
    private void updateUserName(){
        String user = PrefsManager.getInstance(this).getString("User","");
        if(user.isEmpty()){
            userNameText.setText(R.string.guestText);
            rankText.setText("???");
        } else {
            userNameText.setText(user);
        }
    }

    /**
     * Both loads run in the background and only store their bitmap on success. A failed or
     * cancelled load leaves the field null, which makes shareScore return without doing anything.
     */
    private void loadImages() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The share layout in shareScore draws at fixed pixel positions, so it relies on the
        // background being decoded at this size.
        ImageSize targetSize = new ImageSize(720, 914);

        ImageLoader.getInstance().loadImage("drawable://2130837796", targetSize, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Rejects zero-sized bitmaps so shareScore never draws onto an empty canvas.
                if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                    backgroundBitmap = loadedImage;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The drawable name is built from the current person id and level. If no such drawable
        // exists, getIdentifier returns 0 and this load cannot succeed, so personBitmap stays
        // null.
        String person = "drawable://" + getResources().getIdentifier("person_" + PlayerProfile.getInstance().getPersonId() + "_layer_1_state_" + PlayerProfile.getInstance().getLevel() + "_frame_1", "drawable", getPackageName());
        ImageLoader.getInstance().loadImage(person, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null && loadedImage.getWidth() > 0 && loadedImage.getHeight() > 0) {
                    personBitmap = loadedImage;
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void shareScore() {
        // both images are loaded asynchronously
        if (backgroundBitmap == null || personBitmap == null) {
            return;
        }
        // The loaded background may be immutable and RGB_565, so a mutable ARGB_8888 copy is drawn
        // on instead, leaving the cached bitmap untouched.
        Bitmap shareBitmap = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas shareCanvas = new Canvas(shareBitmap);
        // The person is stretched to 468x639 without filtering and placed with its top-left corner
        // at (126, 228) on the background.
        Bitmap scaledBitmapPerson = Bitmap.createScaledBitmap(personBitmap, 468, 639, false);
        shareCanvas.drawBitmap(scaledBitmapPerson, 126, 228, null);
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        String text = String.valueOf(PlayerProfile.getInstance().score);
        int textSize = 60;
        double screenInches = RaterDialog.getScreenDiagonal(this);
        // The size is chosen from the screen diagonal in inches: under 6 gives 40 dp, 6 up to 9
        // gives 50 dp, and 9 or more keeps 60 dp. For example, a 5.5-inch phone gets 40 dp.
        if(screenInches < 6) {
            textSize = 40;
        } else if (screenInches >= 6 && screenInches < 9) {
            textSize = 50;
        }
        // convert to pixels
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // draw the score starting at the horizontal center
        shareCanvas.drawText(text, shareBitmap.getWidth() / 2, (shareBitmap.getHeight() / 3 - textBounds.height() / 2), textPaint);
        try {
            // Uses the same file name every time, so each share overwrites the previous image in
            // the cache directory.
            File file = new File(this.getCacheDir(), "shareBitmap.png");
            FileOutputStream fOut = new FileOutputStream(file);
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for this app, otherwise getUriForFile throws. Like any write failure, that
            // is only logged, and no chooser appears.
            Uri bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            ShareCompat.IntentBuilder shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setText(getString(R.string.share_score_text))
                    .setType("image/*")
                    .setSubject(getString(R.string.app_name))
                    .setStream(bmpUri)
                    .setChooserTitle(R.string.share_title_text);
            shareIntent.startChooser();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCmsRestarted() {
        super.onCmsRestarted();
        // Shows the loading screen for the app-start placement only when the config flag reads
        // YES, ignoring case.
        LoadingManager.getInstance().showLoadingIf(this,getString(R.string.cms_app_start),ConfigCache.getInstance().getString("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    public void onAdShown(String adName) {
        // Once an ad is on screen the loading overlay is hidden. A failed ad dismisses it instead,
        // in onAdFailed.
        LoadingManager.getInstance().hide();
    }

    @Override
    public void onAdFailed(String adName) {
        LoadingManager.getInstance().dismiss();
    }

    @Override
    public void onAdClosed(String adName) {
        super.onAdClosed(adName);
        // Only the interstitial closes this screen, which completes the deferred finish from the
        // new-game and back paths.
        if(adName.equalsIgnoreCase(getString(R.string.cms_interstitial))){
            finish();
        }
    }

    @Override
    public void onUserRegistered(boolean status) {

    }


    @Override
    public void onScoresLoaded(boolean status, ArrayList<ScoreEntry> scoreEntries) {

    }

    @Override
    public void onScoreSubmitted(boolean status, String rank) {
        // A failed submission leaves the rank label as it was.
        if(status){
            rankText.setText(rank);
            // An open leaderboard reloads to show the new entry. Otherwise it opens only if the
            // user came through the name dialog and a name is now stored.
            if(leaderBoardDialog.isShowing()){
               leaderBoardDialog.loadScores();
            } else if(waitingForLogin && !PrefsManager.getInstance(this).getString("User","").isEmpty()){
                leaderBoardDialog.show();
            }
        }
    }

    @Override
    public void onNameChanged(boolean success) {

    }

    @Override
    public void onDismissed(BlurDialog blurDialog) {
        // Only closing the name dialog reruns showScore, so the labels and the score submission
        // pick up a newly entered name; the game's coins were added when the screen opened.
        if(blurDialog instanceof ChangeNameDialog){
            showScore(false);
        }
    }

    /**
     * A null ad hides the panel. Otherwise the ad's text and configured colours are applied, the
     * image is loaded behind a progress view, and the ad SDK is given the views that count as
     * clicks. The ad is then marked as shown and swapped in for the logo.
     */
    private void bindNativeAd(NativeAd nativeItem) {
        if (nativeItem != null) {
            nativeAdTitle.setText(NativeAdAdapter.truncateText(nativeItem.getTitle()));
            nativeAdButton.setText(nativeItem.getCallToAction());
            nativeAdTitle.setTypeface(ConfigCache.getInstance().getTypeface());
            nativeAdButton.setTypeface(ConfigCache.getInstance().getTypeface());
            nativeAdRoot.setBackgroundColor(UIApplication.getColor("nativesFinishBgdColor"));
            nativeAdTitle.setTextColor(UIApplication.getColor("nativesFinishTitleColor"));
            GradientDrawable btnShape = new GradientDrawable();
            btnShape.setShape(GradientDrawable.RECTANGLE);
            // Rounded corners of 5 dp and a 3 dp stroke are each added only when their config flag
            // reads YES, ignoring case.
            if("YES".equalsIgnoreCase(ConfigCache.getInstance().getString("nativesFinishCtaRadius"))){
                float btnRadius = NativeAdAdapter.dpToPx(5,this);
                btnShape.setCornerRadii(new float[]{btnRadius,btnRadius,btnRadius,btnRadius,btnRadius,btnRadius,btnRadius,btnRadius});
            }
            btnShape.setColor(UIApplication.getColor("nativesFinishCtaBgdColor"));
            if("YES".equalsIgnoreCase(ConfigCache.getInstance().getString("nativesFinishCtaStroke"))){
                float stroke = NativeAdAdapter.dpToPx(3,this);
                btnShape.setStroke((int) stroke,UIApplication.getColor("nativesFinishCtaStrokeColor"));
            }
            nativeAdButton.setTextColor(UIApplication.getColor("nativesFinishCtaTextColor"));
            nativeAdButton.setBackgroundDrawable(btnShape);

            // The image stays INVISIBLE until loading completes. On failure or cancel only the
            // spinner is removed, so the image area stays blank.
            ImageLoader.getInstance().displayImage(nativeItem.getImageUrl(), nativeAdImage, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressView.setVisibility(View.VISIBLE);
                    nativeAdImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressView.setVisibility(View.GONE);
                    nativeAdImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressView.setVisibility(View.GONE);
                }
            });

            // show adchoices icon
            nativeAdHolder.removeAllViews();
            // The holder is emptied first so rebinding never stacks a second AdChoices view. When
            // the ad has none, its label is hidden.
            View customAdChoicesView = nativeItem.getAdChoicesView(this);
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdButton);
            clickableViews.add(nativeAdImage);
            // The title, the call-to-action and the image are the views registered as clickable
            // for the ad.
            nativeItem.registerViewsForInteraction(FinishActivity.this, nativeAdRoot, clickableViews);
            if (customAdChoicesView != null) {
                nativeAdLabelHolder.setVisibility(View.VISIBLE);
                nativeAdHolder.addView(customAdChoicesView);
            } else {
                nativeAdLabelHolder.setVisibility(View.GONE);
            }

            CmsRewardHelper.markNativeShown(this,nativeItem.getAdId());
            nativeAdRoot.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.INVISIBLE);
        } else {
            hideNativeAd();
        }
    }

    private void hideNativeAd() {
        // INVISIBLE rather than GONE keeps the layout stable and is the state onAdLoaded looks for
        // before binding.
        nativeAdRoot.setVisibility(View.INVISIBLE);
        logoImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoaded(String nativeName) {
        super.onAdLoaded(nativeName);
        // Binds only when natives are enabled for this screen and no native is currently
        // displayed, so an ad already showing is not replaced. onNativeLoaded binds without these
        // checks.
        if (ConfigCache.getInstance().getString("nativesFinish") != null && ConfigCache.getInstance().getString("nativesFinish").equals("YES") && nativeAdRoot.getVisibility() == View.INVISIBLE) {
            bindNativeAd(CmsRewardHelper.getNativeAd(this,getString(R.string.cms_native)));
        }
    }

    @Override
    public void onNativeLoaded(String nativeName) {
        super.onNativeLoaded(nativeName);
        bindNativeAd(CmsRewardHelper.getNativeAd(this,getString(R.string.cms_native)));
    }

    private boolean isShareTooSoon() {
        boolean shareClickTooSoon = false;
        // Uses a 1500 ms window, and only accepted taps reset it. Taps at 10000, 11000 and 11600
        // ms give accepted, rejected (1000 ms after the last accepted tap) and accepted (1600 ms
        // after it).
        if (SystemClock.elapsedRealtime() - lastShareClickTime < 1500) {
            shareClickTooSoon = true;
        } else {
            shareClickTooSoon = false;
            lastShareClickTime = SystemClock.elapsedRealtime();
        }
        return shareClickTooSoon;
    }
}
