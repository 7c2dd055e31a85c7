/*
 * Covers the current activity with a full-screen splash image and a horizontal progress bar while
 * a reward session runs, then animates the bar to full and fades the overlay away. Callers show it
 * with showLoading, or with showLoadingIf when its flag is true. The overlay is built only when
 * the connection check passes; otherwise the session is ended. The bar fills on a 7000 ms
 * countdown: hide() finishes with a reward, while dismiss() or the end of the countdown finishes
 * without one. The isShowing and isHiding flags allow one overlay and one finish per showing until
 * cleanup resets them, and one shared instance keeps the activity, views and bitmap between calls.
 */
package com.zallalin.aplication.template.helpers;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Hit.Me.R;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.kovacnicaCmsLibrary.util.ConnectionChecker;

public class LoadingManager {

    /**
     * Pixel size of the default display, written by updateScreenMetrics; loadSplash reads it to
     * scale the splash, and the posted runnable reads it to place the bar.
     */
    public static float       screenWidth;
    public static float       screenHeight;

	private ViewGroup                 contentView;
	private static LoadingManager     instance                = null;
	private Activity                  activity;
	/**
	 * Set on the overlay so cleanup can check the overlay is still attached before removing it.
	 */
	private final String              tag                     = "loading_manager_tag";
	private ProgressBar               progressBar;
	private RelativeLayout            overlayLayout;
	private ImageView                 splashView;

	private Bitmap                    splashBitmap;

	private int                       progress                = 0;
	/**
	 * timeoutMs is both the countdown length and the bar's max, and each 20 ms tick adds 20, so
	 * the bar counts elapsed milliseconds: 7000 / 20 = 350 ticks to full.
	 */
	private int                       timeoutMs               = 7000;
	private int                       progressStep            = 20;
	private CountDownTimer            progressTimer;

	private double                    screenDiagonal;
	private float                     uiScale;

	private String                    message;

	/**
	 * isShowing is set when an overlay is built and isHiding when finishing starts; cleanup clears
	 * both.
	 */
	private boolean                   isHiding                = false;
	private boolean                   isShowing               = false;

	private boolean                   keepVisible;

	private LoadingManager() {
		isHiding = false;
		isShowing = false;
		keepVisible = false;
	}

	public static LoadingManager getInstance() {

		if (instance == null)
			instance = new LoadingManager();

		return instance;
	}

	/**
	 * With alwaysShow false nothing is shown and only keepVisible is recorded.
	 */
	public void showLoadingIf(Activity act, String message, boolean alwaysShow) {

		this.keepVisible = alwaysShow;
		if (keepVisible)
			showOverlay(act, message);

	}

	public void showLoading(Activity act, String message) {

		showOverlay(act, message);
	}

	private void showOverlay(Activity act, String message) {

		// These are overwritten even when an overlay is already showing, so a later hide() passes
		// the newest message to the reward.
		this.activity = act;
		this.message = message;

		if (ConnectionChecker.isConnected(activity)) {

			if (isShowing)
				return;

			isShowing = true;

			updateScreenMetrics(act);

			overlayLayout = new RelativeLayout(act);
			overlayLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Passing null still makes a view clickable, so the overlay takes touches instead of
			// letting them reach the views beneath.
			overlayLayout.setOnClickListener(null);
			overlayLayout.setOnTouchListener(null);
			overlayLayout.setTag(tag);

			// splash view
			splashView = new ImageView(act);
			splashView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			splashView.setScaleType(ImageView.ScaleType.FIT_XY);
			splashView.setOnClickListener(null);
			splashView.setOnTouchListener(null);

			// create progress bar
			progressBar = new ProgressBar(act, null, android.R.attr.progressBarStyleHorizontal);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// dpToPx multiplies by uiScale, so updateScreenMetrics above must run first.
			final int bottomMargin = dpToPx(act, 30);
			layoutParams.setMargins(0, 0, 0, bottomMargin);
			progressBar.setLayoutParams(layoutParams);
			int padding = dpToPx(act, 20);
			progressBar.setPadding(padding, 0, padding, 0);

			progressBar.setIndeterminate(false);
			// This max of 100 is replaced by timeoutMs once startProgressTimer runs.
			progressBar.setMax(100);
			progressBar.setProgress(0);
			progressBar.setProgressDrawable(act.getResources().getDrawable(R.drawable.loading_style_horizontal));
			progressBar.setOnClickListener(null);
			progressBar.setOnTouchListener(null);

			overlayLayout.addView(splashView);
			overlayLayout.addView(progressBar);

			ViewGroup view = act.findViewById(android.R.id.content);
			// The overlay goes into the first child of the content frame, and the cast fails if
			// that child is not a ViewGroup.
			contentView = (ViewGroup) view.getChildAt(0);
			contentView.addView(overlayLayout);

			// move progress bar when measurement is done
			progressBar.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setY(screenHeight - progressBar.getHeight() - bottomMargin);
				}
			});

			// start session
			CmsRewardHelper.startSession();

			// load loading stuff
			if (splashView != null) {

				// getIdentifier returns 0 for a missing name, so the order is loading_splash, then
				// android_v, then a plain black background.
				if (act != null && act.getResources().getIdentifier("loading_splash", "drawable", act.getPackageName()) != 0)
					loadSplash("loading_splash");
				else if (act != null && act.getResources().getIdentifier("android_v", "drawable", act.getPackageName()) != 0)
					loadSplash("android_v");
				else
					splashView.setBackgroundColor(Color.BLACK);
			}

			startProgressTimer();

		}
        else if ( !ConnectionChecker.isConnected( activity ) ) {
            CmsRewardHelper.endSession();
        }
	}

	/**
	 * Scales by the larger of the two ratios so the bitmap is at least screen size on both axes:
	 * screen 1080x1920 and bitmap 1000x1000 give max(1.08, 1.92) = 1.92, so 1920x1920.
	 */
	private void loadSplash(String splash) {

		splashBitmap = BitmapFactory.decodeResource(activity.getResources(),
				activity.getResources().getIdentifier(splash, "drawable", activity.getPackageName()));

		// A failed decode falls back to a black background, as when neither drawable exists.
		if (splashBitmap == null) {
			splashView.setBackgroundColor(Color.BLACK);
			return;
		}

		// resize bitmap to device screen resolution
		final float ratio = Math.max(screenWidth / splashBitmap.getWidth(), screenHeight / splashBitmap.getHeight());

		splashBitmap = Bitmap.createScaledBitmap(splashBitmap, (int) (splashBitmap.getWidth() * ratio), (int) (splashBitmap.getHeight() * ratio),
				true);

		splashView.setImageBitmap((splashBitmap));

	}

	private void startProgressTimer() {

		if (progressBar == null || overlayLayout == null)
			return;

		progressBar.setMax(timeoutMs);

		progress = 0;

		// Progress comes from counting ticks, not from millisUntilFinished, and the <= check keeps
		// it within the bar's max.
		progressTimer = new CountDownTimer(timeoutMs, progressStep) {

			@Override
			public void onTick(long millisUntilFinished) {

				progress += progressStep;

				if (progress <= timeoutMs && progressBar != null)
					progressBar.setProgress(progress);
			}

			@Override
			public void onFinish() {

				// when timeout reached and no reward was called - just dismiss view
				if (!isHiding)
					finishProgress(false);

			}
		}.start();
	}

	/**
	 * Both hide() and dismiss() are ignored unless an overlay is showing and not already
	 * finishing.
	 */
	public void hide() {
		finishProgress(true);
	}

	public void dismiss() {
		finishProgress(false);
	}

	/**
	 * Runs once per showing and not while nothing shows; repeat calls are ignored until cleanup.
	 * It animates the bar to max over 300 ms, then fades out, either at once or 500 ms after
	 * showing the reward.
	 */
	private void finishProgress(final boolean showReward) {

		if (isHiding || !isShowing)
			return;

		isHiding = true;

		if (progressTimer != null)
			progressTimer.cancel();

		if (progressBar != null) {

			// Runs from the current progress to max over 300 ms; the update listener below copies
			// each value to the bar.
			final ValueAnimator valueAnimator = ValueAnimator.ofInt(progressBar.getProgress(), progressBar.getMax());
			valueAnimator.setDuration(300);
			valueAnimator.addListener(new AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					valueAnimator.removeAllListeners();

					if (showReward) {
						// show promo and dismiss view
						CmsRewardHelper.showReward(activity, message);

						// post fade out after showing reward
						CountDownTimer delayer = new CountDownTimer(500, 100) {
							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								fadeOut();
							}
						};
						delayer.start();
					}
					else // just dismiss progress view
						fadeOut();

					// Ends the session as soon as the bar reaches max, without waiting for the 500
					// ms delay or the fade.
					CmsRewardHelper.endSession();
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {

					int val = (Integer) animation.getAnimatedValue();
					progressBar.setProgress(val);
				}
			});
			valueAnimator.start();
		}
		else
			fadeOut();

	}

	/**
	 * Fades alpha to 0 over 300 ms, and cleanup runs whether the fade ends or is cancelled.
	 */
	private void fadeOut() {

	    if (overlayLayout == null) return;
        
		overlayLayout.animate().alpha(0).setDuration(300).setInterpolator(new LinearInterpolator()).setListener(new AnimatorListener() {
            
			@Override
			public void onAnimationStart(Animator animation) {
				return;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				return;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view's animator keeps its listener for later animations, so it is cleared
				// here.
				overlayLayout.animate().setListener(null);
				cleanup();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				cleanup();
			}
		}).start();
	}

	/**
	 * Hides the overlay, frees the splash bitmap, detaches the overlay, and resets both flags so
	 * the next showOverlay can build a new overlay.
	 */
	private void cleanup() {

		overlayLayout.setOnClickListener(null);
		overlayLayout.setOnTouchListener(null);
		overlayLayout.setVisibility(View.GONE);

		if (splashBitmap != null) {
			splashBitmap.recycle();
			splashBitmap = null;
		}

		// If contentView was never set, it is found again from the activity the same way
		// showOverlay does.
		if (contentView == null) {
			ViewGroup view = activity.findViewById(android.R.id.content);
			contentView = (ViewGroup) view.getChildAt(0);
		}

		if (activity != null && contentView != null && contentView.findViewWithTag(tag) != null)
			contentView.removeView(overlayLayout);

		isHiding = false;
		isShowing = false;
	}

	public void updateScreenMetrics(Context context) {

		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);

		Display display = window.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// detect density
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double x = (dm.widthPixels) * (dm.widthPixels);
		double y = (dm.heightPixels) * (dm.heightPixels);
		// Diagonal in inches: 1080x1920 at 480 dpi gives sqrt(1166400 + 3686400) ≈ 2203 / 480 ≈
		// 4.6, so uiScale is 1; 1600x2560 at 320 dpi gives ≈ 3019 / 320 ≈ 9.4, so uiScale is
		// density 2 × 2 = 4.
		screenDiagonal = (Math.sqrt(x + y)) / dm.densityDpi;

		uiScale = dm.density;
		if (screenDiagonal > 9.0)
			uiScale *= 2.0;
		else if (screenDiagonal > 6.0)
			uiScale *= 1.5;
		else
			uiScale = 1f;

	}

	/**
	 * Converts dp by display density and then multiplies by uiScale: 30 dp at density 3 with
	 * uiScale 1 gives 90 px.
	 */
	private int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) * uiScale);
	}

}
