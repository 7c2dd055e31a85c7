/*
 * A full-screen dialog that draws the host activity's content view into a bitmap when it is built
 * and passes that capture through blurBitmap, using any non-null result as its own content
 * background. onCreate inflates the layout given to the constructor, applies the background and,
 * when dimAmount is non-zero, dims the window behind. show and dismiss play pop-in and pop-out
 * sounds. dismiss also recycles the static capture and notifies the listener set by
 * attachActivity. attachActivity must be called before dismiss for that notification to be sent.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.Hit.Me.R;
import com.zallalin.aplication.template.helpers.SoundManager;

public class BlurDialog extends Dialog {

    private Activity activity;
    private Bitmap blurredBackground;
    private int layoutResId;
    private int windowFlags = 0;
    /**
     * onCreate turns on FLAG_DIM_BEHIND with this amount only when it is non-zero.
     */
    private float dimAmount = 0.4f;       // default dim 40%
    /**
     * Static, so it is shared by every instance: captureView overwrites it, and any dialog's
     * dismiss recycles whatever bitmap it currently holds.
     */
    public static Bitmap screenshotBitmap;
    BlurDialogAction actionListener;

    public BlurDialog(Activity activity, int layoutId ) {
        super(activity, R.style.full_screen_dialog);
        this.activity = activity;
        this.layoutResId = layoutId;

        // The capture runs inside the constructor, so the activity's content view must already
        // have been measured; a zero width or height gives a null bitmap.
        blurredBackground = captureView(activity.findViewById(android.R.id.content));

        blurredBackground = blurBitmap(activity, blurredBackground,25);

    }

    /**
     * Registers the activity as the dismiss listener; an activity that does not implement
     * BlurDialogAction gets a toast and then a RuntimeException.
     */
    public void attachActivity(Activity activity){
        if(activity instanceof BlurDialogAction){
           this.actionListener = (BlurDialogAction)activity;
        } else {
            Toast.makeText(activity, "Brate, IBlurDialogAction interface not implemented in this activity, sredi to tamo!", Toast.LENGTH_LONG).show();
            throw new RuntimeException("Brate, IBlurDialogAction interface not implemented in this activity, sredi to tamo!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(layoutResId);
        getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        FrameLayout contentLayout = findViewById(android.R.id.content);

        // Guards against the null that captureView or blurBitmap can return and against a bitmap
        // already recycled by another dialog's dismiss.
        if (blurredBackground != null && !blurredBackground.isRecycled()) {
            contentLayout.setBackgroundDrawable(new BitmapDrawable(blurredBackground));
        }

        if (dimAmount != 0.0f) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = dimAmount;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

    }

    @Override
    public void show() {
        super.show();
        SoundManager.getInstance(getContext()).playSounds(new int[]{R.raw.popup_in});
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the background and recycles the capture before notifying the listener, so
        // onDismissed sees this dialog's bitmaps already released.
        blurredBackground = null;

        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
            screenshotBitmap.recycle();
        }
        screenshotBitmap = null;
        SoundManager.getInstance(getContext()).playSounds(new int[]{R.raw.popup_out});

        if(actionListener != null){
            actionListener.onDismissed(this);
        }

        System.gc();
        Runtime.getRuntime().gc();
    }


    public interface BlurDialogAction {
        void onDismissed(BlurDialog blurDialog);
    }

    /**
     * Returns an ARGB_8888 copy of the view and also stores it in screenshotBitmap; at 4 bytes per
     * pixel a 1080x1920 view costs 1080*1920*4 = 8,294,400 bytes.
     */
    public static Bitmap captureView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = null;
        // Cleared first so that a zero-sized view leaves no stale bitmap behind for dismiss to
        // recycle.
        screenshotBitmap = null;

        if (w <= 0 || h <= 0) {
            return null;
        }

        bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        // Re-applies the view's current size at origin 0,0 so it draws from the bitmap's top-left
        // corner.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.draw(c);

        screenshotBitmap = bmp;

        return bmp;
    }

    // Blurring is not applied; no background bitmap is produced.
    public static Bitmap blurBitmap(final Context context, Bitmap inputBmp, int radius){
        return null;
    }

}
