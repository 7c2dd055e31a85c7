/*
 * Runs the home screen: a paged carousel of buyable characters, a row of selectors kept in step
 * with it, a coin counter, a daily-reward button with a countdown, and a native ad slot that takes
 * turns with the logo. initViews sets up the views, dialogs and reward manager once. onResume
 * rebuilds the character list from stored unlock flags, scrolls to the player's character and
 * starts the reward timer, and onStop stops that timer. Ad and reward events reach the overridden
 * callbacks below, which update the views that initViews looked up.
 */
package com.zallalin.aplication.template.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Hit.Me.R;
import com.drmanager.core.DailyRewardListener;
import com.drmanager.core.DailyRewardManager;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.kovacnicaCmsLibrary.ads.natives.NativeAd;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zallalin.aplication.template.BaseActivity;
import com.zallalin.aplication.template.UIApplication;
import com.zallalin.aplication.template.adapter.CharacterAdapter;
import com.zallalin.aplication.template.adapter.NativeAdAdapter;
import com.zallalin.aplication.template.adapter.SelectorAdapter;
import com.zallalin.aplication.template.customComponents.AutoScaleTextView;
import com.zallalin.aplication.template.customComponents.BlurDialog;
import com.zallalin.aplication.template.customComponents.CenterScaleScrollListener;
import com.zallalin.aplication.template.customComponents.CollectDialog;
import com.zallalin.aplication.template.customComponents.InfoDialog;
import com.zallalin.aplication.template.customComponents.PagerScaleLayoutListener;
import com.zallalin.aplication.template.helpers.LoadingManager;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.helpers.ResourceNameFinder;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.model.CharacterItem;
import com.zallalin.aplication.template.storage.ConfigCache;
import com.zallalin.aplication.template.storage.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click handler, daily-reward listener and dialog-dismiss listener, so all
 * those events land on the methods below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DailyRewardListener, BlurDialog.BlurDialogAction {

    ConstraintLayout coinsLayout, dailyRewardLayout;
    ImageView infoButton;
    AutoScaleTextView coinsText, timerText, freeCoinsText;

    // native ad
    ImageView nativeAdImage,logoImage;
    AutoScaleTextView nativeAdTitle, nativeAdButton;
    RelativeLayout nativeAdContainer, nativeAdLabelHolder;
    ConstraintLayout nativeItemRoot;
    RelativeLayout progressImage;
    /**
     * Set up once in initViews and reused for every native ad image load.
     */
    DisplayImageOptions imageOptions;
    CollectDialog collectDialog;
    InfoDialog infoDialog;

    RecyclerViewPager personsPager;
    CharacterAdapter personAdapter;
    /**
     * Rebuilt by each loadPersons call; index i - 1 holds character number i.
     */
    ArrayList<CharacterItem> persons;
    /**
     * Only a scratch variable for the loop in loadPersons; afterwards it holds the last character
     * built.
     */
    CharacterItem person;
    /**
     * Set by loadPersons and used to size the selector row, so it must be set before
     * SelectorAdapter is created.
     */
    private int pageCount;

    RecyclerView selectorsRecyclerView;
    SelectorAdapter selectorAdapter;
    RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // The loading overlay goes up before any view is wired; onAdShown hides it and onAdFailed
        // dismisses it.
        LoadingManager.getInstance().showLoading(this, this.getString(R.string.cms_app_start));
        initViews();
    }

    private void initViews() {

        coinsLayout = findViewById(R.id.imgCoins);
        dailyRewardLayout = findViewById(R.id.imgDailyReward);
        infoButton = findViewById(R.id.imgInfo);
        timerText = findViewById(R.id.txtTimer);
        coinsText = findViewById(R.id.txtCoins);
        freeCoinsText = findViewById(R.id.txtFreeCoins);

        coinsLayout.setOnClickListener(this);
        dailyRewardLayout.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        coinsText.setTypeface(ConfigCache.getInstance().getTypeface());
        timerText.setTypeface(ConfigCache.getInstance().getTypeface());
        freeCoinsText.setTypeface(ConfigCache.getInstance().getTypeface());

        coinsText.setTextColor(UIApplication.getColor("homeCoinsTextColor"));
        timerText.setTextColor(UIApplication.getColor("rewardTimerTextColor"));
        freeCoinsText.setTextColor(UIApplication.getColor("rewardAmountTextColor"));

        // native ad
        nativeItemRoot = findViewById(R.id.nativeItemRoot);
        nativeAdContainer = findViewById(R.id.rlMustViewHolder);
        nativeAdLabelHolder = findViewById(R.id.rlMustViewAdLabelHolder);
        nativeAdImage = findViewById(R.id.imgNativeAd);
        logoImage = findViewById(R.id.imgLogo);
        nativeAdTitle = findViewById(R.id.txtNativeAdTitle);
        nativeAdButton = findViewById(R.id.txtNativeAdButtonTitle);
        progressImage = findViewById(R.id.progressImage);
        // Decodes at 16-bit RGB_565 with power-of-two downsampling and caches in memory only, with
        // nothing written to disk.
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        collectDialog = new CollectDialog(this, R.layout.collect_popup_dialog);
        collectDialog.attachActivity(this);

        infoDialog = new InfoDialog(this, R.layout.info_popup_dialog);
        infoDialog.attachActivity(this);

        // Passes this activity, which implements the onTimerTick and onRewardAvailable callbacks,
        // to the reward manager.
        DailyRewardManager.getInstance().init(MainActivity.this, -1, ConfigCache.defaultTimeout, R.drawable.icon, getString(R.string.notificationTitle),
                getString(R.string.notificationMessage), getString(R.string.notificationMessage), 0);

        //Carousel
        personsPager = findViewById(R.id.personsList);

        // Side padding of a quarter screen width centres one page in the middle half, for example
        // 270 px on each side of a 1080 px screen.
        int padding = (int) UIApplication.screenWidth / 4;
        personsPager.setPadding(padding, 5, padding, 0);
        personsPager.addOnScrollListener(new CenterScaleScrollListener());
        personsPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {

                // Marks the selector for the newly centred page; the full notifyDataSetChanged
                // redraws the whole row, so the old mark clears too.
                selectorAdapter.setSelectedPosition(newPosition);
                selectorAdapter.notifyDataSetChanged();
            }
        });
        personsPager.addOnLayoutChangeListener(new PagerScaleLayoutListener());

        // Must run before setAdapter, because it creates personAdapter, and before SelectorAdapter
        // is built, because it sets pageCount.
        loadPersons();
        personsPager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        personsPager.setAdapter(personAdapter);


        //Selectors
        selectorsRecyclerView = findViewById(R.id.selectorsRecyclerView);
        layoutManager = new LinearLayoutManager(MainActivity.this,
                LinearLayoutManager.HORIZONTAL, false);

        selectorsRecyclerView.setLayoutManager(layoutManager);
        selectorsRecyclerView.setHasFixedSize(true);

        selectorAdapter = new SelectorAdapter(MainActivity.this, pageCount, 0);
        selectorsRecyclerView.setAdapter(selectorAdapter);

        updateDailyReward(DailyRewardManager.getInstance().isRewardAvailable(MainActivity.this));

        // Makes the volume keys change the music stream while this screen is in front.
        MainActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onClick(View v) {

        // The coins and daily-reward buttons both open the same collect popup; only the info
        // button opens the other one.
        switch (v.getId()) {

            case R.id.imgCoins:

                SoundManager.getInstance(MainActivity.this).playSounds(new int[]{R.raw.click});
                showCollectPopup();
                break;

            case R.id.imgDailyReward:

                SoundManager.getInstance(MainActivity.this).playSounds(new int[]{R.raw.click});
                showCollectPopup();
                break;

            case R.id.imgInfo:

                SoundManager.getInstance(MainActivity.this).playSounds(new int[]{R.raw.click});
                showInfoPopup();
                break;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Re-reads unlock flags on every return to the screen; the adapter must be reassigned
        // because loadPersons replaces it.
        loadPersons();
        personsPager.setAdapter(personAdapter);
        // Characters are numbered from 1 in loadPersons while pager positions start at 0, so
        // character 3 sits at position 2.
        personsPager.scrollToPosition(PlayerProfile.getInstance().getPersonId() - 1);
        DailyRewardManager.getInstance().startTimer(MainActivity.this);
        updateDailyReward(DailyRewardManager.getInstance().isRewardAvailable(MainActivity.this));
        refreshCoins();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open popup when the activity leaves the foreground, so no dialog stays up
        // over a paused screen.
        if (collectDialog != null && collectDialog.isShowing()) collectDialog.dismiss();
        if (infoDialog != null && infoDialog.isShowing()) infoDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // If the exit ad is shown, finishing waits for onAdClosed with the exit id; otherwise the
        // activity ends at once.
        if (!CmsRewardHelper.showAd(this, getString(R.string.cms_app_exit))) {
            finish();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Pairs with startTimer in onResume so ticks stop while the screen is hidden.
        DailyRewardManager.getInstance().stopTimer(MainActivity.this);

        // While an ad covers a screen that is not closing, the native slot is hidden and the logo
        // shown, which also lets onAdLoaded fill the slot again because it checks for INVISIBLE.
        if (!isFinishing() && CmsRewardHelper.isAdShowing()) {
            hideNativeAd();
        }
    }

    public void showCollectPopup() {

        // Opens only when neither popup is up, and showInfoPopup checks the same pair, so these
        // two methods never stack the dialogs.
        if (!collectDialog.isShowing() && !infoDialog.isShowing()) {

            collectDialog.show();
        }
    }

    private void showInfoPopup() {

        if (!infoDialog.isShowing() && !collectDialog.isShowing()) {
            infoDialog.show();
        }
    }

    private void loadPersons() {

        // Each 16 numbered resource fields with the person_ prefix count as one character, so 48
        // such fields give three; integer division drops any remainder.
        pageCount = ResourceNameFinder.countNumberedFields("person_") / 16;

        persons = new ArrayList<>();

        for (int i = 1; i < pageCount + 1; i++) {

            // The first field name matching person_<i>_icon becomes the picture; get(0) needs at
            // least one match for every i up to pageCount.
            String picturePath = ResourceNameFinder.getFieldNamesWithPrefix("person_" + i + "_icon").get(0);
            // Unlock state is stored under the keys Person1, Person2 and so on, and defaults to
            // locked.
            boolean personState = PrefsManager.getInstance(MainActivity.this).getBoolean("Person" + i, false);

            // The first character counts as unlocked whatever is stored.
            if (i == 1) {
                personState = true;
            }

            // Price is priceMultiplier(i - 1) * 1500, so persons 1 and 2 cost 1500, person 3 costs
            // 3000, person 4 costs 9000 and person 5 costs 72000.
            person = new CharacterItem(priceMultiplier(i - 1) * 1500, picturePath, personState);
            persons.add(person);
        }
        personAdapter = new CharacterAdapter(MainActivity.this, persons);
    }

    /**
     * Returns 1 for num 0 or 1, and otherwise (num / 2) * num!; with num = 5 that is 2 * 120 =
     * 240, so the sixth character costs 360000. The factorial fits an int only up to num = 12.
     */
    private int priceMultiplier(int num) {

        int total = 1;
        if (num > 1) {

            for (int p = 1; p < num + 1; p++) {

                total = total * p;
            }
            total = (num / 2) * total;
        }
        return total;
    }

    /**
     * Switches the reward button between its collect look and its countdown look; the timer text
     * is hidden while a reward can be claimed.
     */
    private void updateDailyReward(boolean available) {

        if (available) {
            timerText.setVisibility(View.GONE);
            dailyRewardLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.daily_reward_collect));
        } else {

            timerText.setVisibility(View.VISIBLE);
            dailyRewardLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.daily_reward_timer));
        }
    }

    public void refreshCoins() {
        // Reads the stored coin total on each call instead of caching it, so callers simply call
        // this after any change.
        coinsText.setText(String.valueOf(PlayerProfile.getInstance().loadCoins(MainActivity.this)));
    }

    // metode za kontrolu reklamnog servisa:
    @Override
    public void onCmsRestarted() {
        super.onCmsRestarted();

        // Shows the loading overlay again only when the cached config value is YES, in any letter
        // case.
        LoadingManager.getInstance().showLoadingIf(this, this.getString(R.string.cms_app_start), ConfigCache.getInstance().getString("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    @Override
    public void onAdShown(String rewardID) {
        // A shown ad hides the loading overlay, while a failed one dismisses it in onAdFailed.
        LoadingManager.getInstance().hide();
    }

    @Override
    public void onAdFailed(String errorDescription) {
        LoadingManager.getInstance().dismiss();
    }

    @Override
    public void onAdClosed(String adNetworkID) {

        super.onAdClosed(adNetworkID);

        // Only the exit ad requested in onBackPressed closes the activity; other ads leave it
        // running.
        if (adNetworkID.equals(this.getString(R.string.cms_app_exit))) finish();
    }

    /**
     * Fills the slot from the ad and makes it visible while hiding the logo, the reverse of
     * hideNativeAd; a null ad goes straight to hideNativeAd.
     */
    private void showNativeAd(final NativeAd nativeAdProperties) {
        if (nativeAdProperties != null) {

            nativeAdTitle.setText(NativeAdAdapter.truncateText(nativeAdProperties.getTitle()));
            nativeAdButton.setText(nativeAdProperties.getCallToAction());
            nativeAdTitle.setTypeface(ConfigCache.getInstance().getTypeface());
            nativeAdButton.setTypeface(ConfigCache.getInstance().getTypeface());

            nativeItemRoot.setBackgroundColor(UIApplication.getColor("nativesHomeBgdColor"));
            nativeAdTitle.setTextColor(UIApplication.getColor("nativesHomeTitleColor"));

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);

            // The radii array holds eight values, an x and a y radius for each of the four
            // corners, all 5 dp here.
            if ("YES".equalsIgnoreCase(ConfigCache.getInstance().getString("nativesHomeCtaRadius"))) {

                float radius = NativeAdAdapter.dpToPx(5, this);
                shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
            }
            shape.setColor(UIApplication.getColor("nativesHomeCtaBgdColor"));

            if ("YES".equalsIgnoreCase(ConfigCache.getInstance().getString("nativesHomeCtaStroke"))) {

                shape.setStroke((int) NativeAdAdapter.dpToPx(3, this), UIApplication.getColor("nativesHomeCtaStrokeColor"));
            }

            nativeAdButton.setTextColor(UIApplication.getColor("nativesHomeCtaTextColor"));
            nativeAdButton.setBackgroundDrawable(shape);

            // Shows the spinner while the image loads; on failure or cancel only the spinner is
            // removed, so the image stays invisible.
            ImageLoader.getInstance().displayImage(nativeAdProperties.getImageUrl(), nativeAdImage, imageOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressImage.setVisibility(View.VISIBLE);
                            nativeAdImage.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressImage.setVisibility(View.GONE);
                            nativeAdImage.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            progressImage.setVisibility(View.GONE);
                        }
                    });

            // Clearing first keeps repeated calls from stacking ad-choice labels in the container.
            nativeAdContainer.removeAllViews();
            View adLabel = nativeAdProperties.getAdChoicesView(this);
            List<View> viewsForClickability = new ArrayList<View>();
            viewsForClickability.add(nativeAdTitle);
            viewsForClickability.add(nativeAdButton);
            viewsForClickability.add(nativeAdImage);

            // Title, button and image are registered as the clickable views, with nativeItemRoot
            // as their container.
            nativeAdProperties.registerViewsForInteraction(MainActivity.this, nativeItemRoot, viewsForClickability);

            if (adLabel != null) {
                nativeAdLabelHolder.setVisibility(View.VISIBLE);
                nativeAdContainer.addView(adLabel);
            } else {
                nativeAdLabelHolder.setVisibility(View.GONE);
            }
            CmsRewardHelper.markNativeShown(this, nativeAdProperties.getAdId());

            nativeItemRoot.setVisibility(View.VISIBLE);
            logoImage.setVisibility(View.INVISIBLE);
        } else hideNativeAd();
    }

    private void hideNativeAd() {

        nativeItemRoot.setVisibility(View.INVISIBLE);
        logoImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoaded(String adNetworkID) {
        super.onAdLoaded(adNetworkID);

        // Acts only when nativesHome equals YES, compared case-sensitively, and only while the
        // slot is hidden, so a native ad already on screen is not replaced.
        if (ConfigCache.getInstance().getString("nativesHome") != null && ConfigCache.getInstance().getString("nativesHome").equals("YES")) {

//ako nije vec okinut nativ za startup
            if (nativeItemRoot.getVisibility() == View.INVISIBLE) {
                showNativeAd(CmsRewardHelper.getNativeAd(this, this.getString(R.string.cms_native)));
            }
        }
    }

    @Override
    public void onNativeLoaded(String nativeId) {
        super.onNativeLoaded(nativeId);
        // Unlike onAdLoaded, this refreshes the slot regardless of the config flag or its current
        // visibility.
        showNativeAd(CmsRewardHelper.getNativeAd(this, getString(R.string.cms_native)));
    }

    @Override
    public void onRewardEarned(String rewardId) {

        super.onRewardEarned(rewardId);
        // Each earned reward adds a fixed 1000 coins to the stored total.
        PlayerProfile.getInstance().addCoins(MainActivity.this, 1000);
        Toast.makeText(this, R.string.rewardVideoWatched, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismissed(BlurDialog blurDialog) {

        // After a popup closes, the timer restarts and coins and reward state are read again, so
        // the home screen reflects what the dialog changed.
        DailyRewardManager.getInstance().startTimer(MainActivity.this);
        refreshCoins();
        updateDailyReward(DailyRewardManager.getInstance().isRewardAvailable(MainActivity.this));
    }

    @Override
    public void onTimerTick(long millis) {

        // For 3725000 ms: 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as 01:02 (hours and
        // minutes); 125000 ms is under an hour and shows 02:05 (minutes and seconds).
        int totalSecs = (int) (millis / 1000);
        int hours = totalSecs / 3600;
        int minutes = (totalSecs / 60) % 60;
        int seconds = totalSecs % 60;

        if (hours < 1) {
            timerText.setText(String.format("%02d:%02d", minutes, seconds));

        } else {
            timerText.setText(String.format("%02d:%02d", hours, minutes));
        }
    }

    @Override
    public void onRewardAvailable() {
        // Switches the button to its collect look without asking the manager again.
        updateDailyReward(true);
    }
}
