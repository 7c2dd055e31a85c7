/*
 * A daily-reward popup built on BlurDialog. It offers a free coin collect on a countdown, a
 * rewarded video and an optional native ad. onCreate swaps in its own layout, binds the views and
 * shows either the collect state or the timer state, based on DailyRewardManager. While the dialog
 * is started it listens to that manager: timer ticks refresh the countdown text and
 * onRewardAvailable switches back to the collect state. After every click the coin display of a
 * hosting MainActivity is refreshed.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hit.Me.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drmanager.core.DailyRewardListener;
import com.drmanager.core.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.kovacnicaCmsLibrary.ads.natives.NativeAd;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.activity.MainActivity;
import com.zallalin.aplication.template.adapter.NativeAdAdapter;
import com.zallalin.aplication.template.storage.ConfigCache;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.helpers.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class CollectDialog extends BlurDialog implements View.OnClickListener, DailyRewardListener {

    ImageView btnClose;
    ConstraintLayout watchVideoCL;
    ConstraintLayout collectCL;
    AutoScaleTextView txtTimer;
    AutoScaleTextView txtVideoCoins;
    AutoScaleTextView txtFreeCoins;
    ImageView imgNativeAd;
    AutoScaleTextView txtNativeAdTitle;
    AutoScaleTextView txtNativeAdButtonTitle;
    RelativeLayout rlMustViewHolder;
    RelativeLayout rlMustViewAdLabelHolder;
    ConstraintLayout nativeItemRoot;
    RelativeLayout progressImage;
    DisplayImageOptions imageOptions;
    /**
     * Serves both as the config key that turns the native ad on and as the prefix for its style
     * keys, such as "nativesHomeBgdColor".
     */
    String cmsKeyPrefix = "nativesHome";

    Activity activity;

    public CollectDialog(Activity context, int layoutId) {
        super(context, layoutId);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        // Replaces the layout that super.onCreate set from layoutId, so every findViewById below
        // resolves against collect_popup_dialog.
        this.setContentView(R.layout.collect_popup_dialog);

        btnClose = findViewById(R.id.btnClose);
        watchVideoCL = findViewById(R.id.watchVideoCL);
        collectCL = findViewById(R.id.collectCL);
        txtTimer = findViewById(R.id.txtTimer);
        txtVideoCoins = findViewById(R.id.txtVideoCoins);
        txtFreeCoins = findViewById(R.id.txtFreeCoins);
        nativeItemRoot = findViewById(R.id.nativeItemRoot);
        rlMustViewHolder = findViewById(R.id.rlMustViewHolder);
        rlMustViewAdLabelHolder = findViewById(R.id.rlMustViewAdLabelHolder);
        imgNativeAd = findViewById(R.id.imgNativeAd);
        txtNativeAdTitle = findViewById(R.id.txtNativeAdTitle);
        txtNativeAdButtonTitle = findViewById(R.id.txtNativeAdButtonTitle);
        progressImage = findViewById(R.id.progressImage);

        // Ad images are decoded as RGB_565 (2 bytes per pixel) with integer subsampling and are
        // cached only in memory.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(false).build();

        // The ad is bound only when the stored value is exactly "YES"; the matching is
        // case-sensitive, unlike the CTA flags in bindNativeAd.
        if(ConfigCache.getInstance().getString(cmsKeyPrefix) != null && ConfigCache.getInstance().getString(cmsKeyPrefix).equals("YES")){
            bindNativeAd(CmsRewardHelper.getNativeAd(activity, activity.getString(R.string.cms_native)));
        }

        btnClose.setOnClickListener(this);
        watchVideoCL.setOnClickListener(this);
        collectCL.setOnClickListener(this);


        txtTimer.setTypeface(ConfigCache.getInstance().getTypeface());
        txtVideoCoins.setTypeface(ConfigCache.getInstance().getTypeface());
        txtFreeCoins.setTypeface(ConfigCache.getInstance().getTypeface());

        txtVideoCoins.setTextColor(UIApplication.getColor("inappAmountTextColor"));
        txtTimer.setTextColor(UIApplication.getColor("rewardTimerTextColor"));
        txtFreeCoins.setTextColor(UIApplication.getColor("rewardAmountTextColor"));

        // Sets the state to match the manager when the dialog opens; from then on,
        // onRewardAvailable and a successful collect keep it up to date.
        setCollectState(DailyRewardManager.getInstance().isRewardAvailable(activity));

    }

    // No keyboard shortcuts are provided for this dialog.
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                SoundManager.getInstance(activity).playSounds(new int[]{R.raw.click});
                this.dismiss();
                break;
            case R.id.watchVideoCL:
                SoundManager.getInstance(activity).playSounds(new int[]{R.raw.click});
                // A false return means no video could be shown, and the user gets a toast; no
                // coins are granted in this handler.
                if(!CmsRewardHelper.showRewardedVideo(activity, activity.getString(R.string.cms_video_reward))) {
                    Toast.makeText(activity, this.getContext().getString(R.string.rewardVideoUnavailable), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.collectCL:
                // Availability is checked again at click time, so a tap during the countdown only
                // plays a click. A successful collect restarts the countdown with
                // ConfigCache.defaultTimeout, shows the timer and adds 1000 coins.
                if(DailyRewardManager.getInstance().isRewardAvailable(activity)) {
                    SoundManager.getInstance(activity).playSounds(new int[]{R.raw.purchase});
                    DailyRewardManager.getInstance().startCountdown(activity, ConfigCache.defaultTimeout);
                    setCollectState(false);
                    PlayerProfile.getInstance().addCoins(activity, 1000);
                } else {
                    SoundManager.getInstance(activity).playSounds(new int[]{R.raw.click});
                }
                break;
        }
        // Runs after every branch, including close, so the coin counter reflects any collect that
        // just happened.
        if(activity instanceof MainActivity){
            ((MainActivity)activity).refreshCoins();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with removeListener in onStop, so ticks and reward events reach the dialog only
        // while it is started.
        DailyRewardManager.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DailyRewardManager.getInstance().removeListener(this);
    }

    @Override
    public void onTimerTick(long timeRemaining) {
        // Examples: 3,725,000 ms is 3725 s, which gives 1 h, 2 min and 5 s and displays "01:02"
        // (hours:minutes); 125,000 ms gives 0 h, 2 min and 5 s and displays "02:05"
        // (minutes:seconds).
        int seconds = (int) (timeRemaining / 1000);
        int hours = seconds / 3600,
                minutes = (seconds / 60) % 60,
                secs = seconds % 60;

        if(hours < 1){
            txtTimer.setText(String.format("%02d:%02d", minutes, secs));
        } else {
            txtTimer.setText(String.format("%02d:%02d", hours, minutes));
        }
    }

    @Override
    public void onRewardAvailable() {
        setCollectState(true);
    }

    /**
     * true means collectable: the timer is hidden and the collect artwork is shown. false shows
     * the timer over the countdown artwork.
     */
    private void setCollectState(boolean state){
        if(state){
            txtTimer.setVisibility(View.GONE);
            collectCL.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.daily_reward_collect));
        } else {
            txtTimer.setVisibility(View.VISIBLE);
            collectCL.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.daily_reward_timer));
        }
    }

    /**
     * A null ad hides the whole ad container. Otherwise the method fills the text, applies the
     * config-driven colours and CTA shape, loads the image, attaches the AdChoices view and
     * registers the click targets.
     */
    private void bindNativeAd(NativeAd nativeAd){
        if(nativeAd != null){
            txtNativeAdTitle.setText(NativeAdAdapter.truncateText(nativeAd.getTitle()));
            txtNativeAdButtonTitle.setText(nativeAd.getCallToAction());
            txtNativeAdTitle.setTypeface(ConfigCache.getInstance().getTypeface());
            txtNativeAdButtonTitle.setTypeface(ConfigCache.getInstance().getTypeface());

            // Setting colors
            nativeItemRoot.setBackgroundColor(UIApplication.getColor(cmsKeyPrefix + "BgdColor"));
            txtNativeAdTitle.setTextColor(UIApplication.getColor(cmsKeyPrefix + "TitleColor"));

            // Setting CTA button
            GradientDrawable shape =  new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);

            if("YES".equalsIgnoreCase(ConfigCache.getInstance().getString(cmsKeyPrefix + "CtaRadius"))) {
                float radius = NativeAdAdapter.dpToPx(5f, activity);
                // Corner radii take an x and a y value for each of the four corners, so the 5dp
                // radius is repeated eight times.
                shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });
            }

            shape.setColor(UIApplication.getColor(cmsKeyPrefix + "CtaBgdColor"));

            if("YES".equalsIgnoreCase(ConfigCache.getInstance().getString(cmsKeyPrefix + "CtaStroke"))) {
                // The 3dp stroke width is converted to pixels and truncated to an int.
                shape.setStroke((int) NativeAdAdapter.dpToPx(3f, activity), UIApplication.getColor(cmsKeyPrefix + "CtaStrokeColor"));
            }

            txtNativeAdButtonTitle.setTextColor(UIApplication.getColor(cmsKeyPrefix + "CtaTextColor"));
            txtNativeAdButtonTitle.setBackgroundDrawable(shape);

            // The listener switches between the progress indicator and the image. On failure or
            // cancel only the progress indicator is hidden, and the image stays INVISIBLE.
            ImageLoader.getInstance().displayImage(nativeAd.getImageUrl(), imgNativeAd, imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressImage.setVisibility(View.VISIBLE);
                    imgNativeAd.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressImage.setVisibility(View.GONE);
                    imgNativeAd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressImage.setVisibility(View.GONE);
                }
            });
            // Cleared before any new AdChoices view is added, so binding again does not stack
            // views.
            rlMustViewHolder.removeAllViews();
            View adView = nativeAd.getAdChoicesView(activity);

            List<View> clickViews  = new ArrayList<View>();
            clickViews.add(txtNativeAdTitle);
            clickViews.add(txtNativeAdButtonTitle);
            clickViews.add(imgNativeAd);

            // The root plus the title, CTA and image views are registered as the ad's click
            // targets.
            nativeAd.registerViewsForInteraction(activity, nativeItemRoot, clickViews);


            // The AdChoices label holder is shown only when the ad supplies its own AdChoices
            // view.
            if (adView != null) {
                rlMustViewAdLabelHolder.setVisibility(View.VISIBLE);
                rlMustViewHolder.addView(adView);
            } else {
                rlMustViewAdLabelHolder.setVisibility(View.GONE);
            }
            CmsRewardHelper.markNativeShown(activity, nativeAd.getAdId());

            nativeItemRoot.setVisibility(View.VISIBLE);
        } else {
            nativeItemRoot.setVisibility(View.GONE);
        }
    }
}
