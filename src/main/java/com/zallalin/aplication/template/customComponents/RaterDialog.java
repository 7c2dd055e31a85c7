/*
 * Shows a star-rating prompt that sends high ratings to the store page and turns low ratings into
 * a feedback email form. The constructor picks the preferences, can reset the stored flags, and
 * copies the thresholds and texts. show() counts its calls in the preferences and displays the
 * dialog only on the first eligible call or once the interval since the last prompt has passed.
 * onCreate builds and styles the views, and the rating bar's touch listener feeds handleRating.
 * The APP_RATER_DISABLED flag, set after a store visit, a low rating or a sent email, stops show()
 * from displaying anything.
 */
package com.zallalin.aplication.template.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Hit.Me.R;

//have hard coded resource at the moment
public class RaterDialog extends Dialog implements View.OnClickListener {
    /**
     * Static, so the launchTimes given to any instance's constructor becomes the threshold for
     * every instance.
     */
    public static int showThreshold = 1;
    /**
     * Ratings at or above this value open the store; lower ratings switch to the feedback form.
     */
    public int ratingThreshold = 4;
    RatingBar ratingBar;
    TextView messageView;
    TextView yesButton, noButton;
    LinearLayout buttonsLayout;
    SharedPreferences prefs;
    /**
     * One editor is shared by every write in this class. All writes use apply, except the action
     * count in show(), which uses commit.
     */
    SharedPreferences.Editor prefsEditor;
    Context context;
    /**
     * One day. The constructor overwrites it unless prompts are already disabled.
     */
    long promptIntervalMs = DateUtils.DAY_IN_MILLIS;
    String feedbackEmail;
    String promptText;
    String cancelText;
    String sendText;
    String hintText;
    String subjectText;
    String questionText;
    String chooserTitle;
    String noEmailText;
    String errorText;

    //define the custom msg
    String defaultQuestion = "How much do you like this app?";
    String defaultPrompt = "Tell us what you don't like and we will fix it!";
    String defaultSend = "Send feedback";
    String defaultCancel = "Cancel";
    /**
     * Uses the app_name string resource when one exists and the package name otherwise, followed
     * by " feedback".
     */
    String defaultSubject = (getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()) == 0 ? getContext().getPackageName() : getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()))) + " feedback";
    String defaultChooser = "Send feedback Via:";
    String defaultError = "Error while rating this app, please try again later!";
    String defaultNoEmail = "There are no email clients installed.";
    String defaultHint = "erase this text and write your feedback";

    /**
     * @param context     refrence to activity
     * @param prefs       keep track about number of times app has been opened, prompt last prompt date and etc.. if null will use the "APP_RATER_SHARED_PREFS" preferences
     * @param hours       units of time of prompt intervals
     * @param launchTimes num of times, app should reached before showing rating prompt
     * @param threshold   threshold of stars needed before email is displayed, recommended to be 4
     * @param email       email address where to send feedback
     **/
    public RaterDialog(Context context, SharedPreferences prefs, float hours, int launchTimes, int threshold, String email, boolean resetAppVersionFirst) {
        super(context);
        this.context = context;

        if (prefs != null) {
            this.prefs = prefs;
        } else {
            // Fallback preferences file, used when the caller passes no preferences.
            this.prefs = getContext().getSharedPreferences("APP_RATER_SHARED_PREFS", Context.MODE_PRIVATE);
        }
        this.prefsEditor = this.prefs.edit();


        if (resetAppVersionFirst) {
            // The stored marker defaults to 1. The first construction with resetAppVersionFirst
            // therefore writes -1 and re-enables prompts with the first-time flag set, and later
            // constructions read -1 and skip the reset.
            int currentVersionCode = this.prefs.getInt("versionCode", 1);
            if (currentVersionCode > -1) {
                prefsEditor.putInt("versionCode", -1).apply();
                prefsEditor.putBoolean("APP_RATER_DISABLED", false).apply();
                prefsEditor.putBoolean("APP_RATER_SHOW_FIRST_TIME", true).apply();
            }
        }

        // The constructor copies the interval, thresholds, email and default texts only while
        // prompts are enabled; otherwise those fields keep their initial values.
        if (!this.prefs.getBoolean("APP_RATER_DISABLED", false)) {

            // Example: hours 0.5 gives 0.5 * 60 * 60 * 1000 = 1,800,000 ms, and hours 0 gives 0.
            this.promptIntervalMs = (long) (hours * 60 * 60 * 1000);
            this.showThreshold = launchTimes;
            this.ratingThreshold = threshold;
            this.feedbackEmail = email;
            setCanceledOnTouchOutside(false);


            promptText = defaultPrompt;
            cancelText = defaultCancel;
            sendText = defaultSend;
            hintText = defaultHint;
            subjectText = defaultSubject;
            questionText = defaultQuestion;
            chooserTitle = defaultChooser;
            noEmailText = defaultNoEmail;
            errorText = defaultError;
        }


    }

    void handleRating(int rating) {
        // A rating at or above the threshold opens the store, and prompts are disabled only if
        // openStore reports success. Any lower rating disables prompts at once.
        if (rating >= ratingThreshold) {

            int ret = openStore(getContext());
            if (ret > 0) //on success disable prompts
            {
                this.prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
            }
            dismiss();
        } else {
            this.prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
            // Without a feedback address, a low rating just closes the dialog. Otherwise the same
            // dialog becomes the feedback form: the stars are hidden, and the send and cancel
            // buttons are shown and wired to onClick.
            if (feedbackEmail == null || feedbackEmail.equalsIgnoreCase("")) {
                dismiss();
            } else {
                this.messageView.setText(this.promptText);
                this.ratingBar.setVisibility(View.GONE);
                this.buttonsLayout.setVisibility(View.VISIBLE);
                this.yesButton.setText(sendText);
                this.noButton.setText(cancelText);
                this.noButton.setOnClickListener(this);
                this.yesButton.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //this is where you pass the layout, with hardcoded resources
        setContentView(R.layout.rater_dialog_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.buttonsLayout = findViewById(R.id.llButtons);
        this.ratingBar = findViewById(R.id.ratingBar);
        this.messageView = findViewById(R.id.txtMessage);

        this.yesButton = findViewById(R.id.btnYes);
        this.noButton = findViewById(R.id.btnNo);


        // questionText is set only when the constructor found prompts enabled.
        this.messageView.setText(questionText);
        int buttonSize = 0;
        int textViewSize = 0;

        double screenSize = getScreenDiagonal(getContext());

        // Sizes follow the screen diagonal in inches: 10 or more gives 40 sp buttons and a 45 sp
        // message, 6 up to 10 gives 30 and 35, and anything smaller gives 20 and 25.
        buttonSize = screenSize >= 10 ? 40 : (screenSize >= 6 && screenSize < 10) ? 30 : 20;
        textViewSize = screenSize >= 10 ? 45 : (screenSize >= 6 && screenSize < 10) ? 35 : 25;

        noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
        yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textViewSize);

        this.ratingBar.setOnTouchListener(new View.OnTouchListener() {
            // The star count computed on the last touch-down, which is used when the finger lifts;
            // it starts at 5.
            int lastRating = 5;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Lifting the finger commits the rating from the preceding touch-down, wherever
                // the finger has moved since.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleRating(lastRating);
                    v.setPressed(false);
                }

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    float touchPositionX = event.getX();
                    float width = ratingBar.getWidth();

                    // Maps the touch position to whole stars. On a 500 px bar, a touch at x = 230
                    // gives 230 / 500 * 5 = 2.3, truncated to 2, plus 1, so 3 stars.
                    lastRating = (int) (((touchPositionX / width) * 5.0f)) + 1;
                    ratingBar.setStepSize(1.0f);
                    ratingBar.setRating(lastRating);
                    ratingBar.setProgress(lastRating);
                }

                if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    v.setPressed(false);


                // Returning true consumes every event, so the rating bar's own touch handling
                // never changes the rating.
                return true;
            }
        });

        //this is where you put your background and text colors
        //layout default text color
        int bgdColor = getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ff9F5412");
        messageView.setTextColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName())) : Color.WHITE);
        int btnTextColor = getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName())) : Color.WHITE;
        int btnBgdColor = getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ffF3BD49");
        yesButton.setTextColor(btnTextColor);
        noButton.setTextColor(btnTextColor);
        yesButton.setBackgroundColor(btnBgdColor);
        noButton.setBackgroundColor(btnBgdColor);

        GradientDrawable mGradientDrawable = new GradientDrawable();
        mGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mGradientDrawable.setColor(bgdColor);
        mGradientDrawable.setCornerRadius(10);
        // The stroke is 3 dp, converted to pixels for the current display density.
        mGradientDrawable.setStroke(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getContext().getResources().getDisplayMetrics()),
                getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()) != 0 ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName())) : Color.parseColor("#ff462604"));

        // 15 dp converted to pixels and used as padding on all four sides of the root.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, getContext().getResources().getDisplayMetrics());
        findViewById(R.id.raterRoot).setPadding(px, px, px, px);
        findViewById(R.id.raterRoot).setBackgroundDrawable(mGradientDrawable);


    }

    @Override
    public void show() {

        // Once prompts are disabled, calls are not counted at all.
        if (prefs.getBoolean("APP_RATER_DISABLED", false)) return;

        // Counts this call; commit writes it synchronously before the checks below.
        int actions = prefs.getInt("APP_RATER_ACTIONS", 0) + 1;

        prefsEditor.putInt("APP_RATER_ACTIONS", actions).commit();

        long currentTime = System.currentTimeMillis();

        long prevPromptTime = prefs.getLong("APP_RATER_LAST_PROMPT", 0);

        // Example with showThreshold 1: the first call reaches 1 and sees the first-time flag, so
        // it clears the flag, resets the count to 0, records the time and shows. Later calls show
        // only when more than promptIntervalMs has passed since the recorded time.
        if (actions >= showThreshold) {
            // if rater is enabled first time
            if (prefs.getBoolean("APP_RATER_SHOW_FIRST_TIME", true)) {
                prefsEditor.putBoolean("APP_RATER_SHOW_FIRST_TIME", false)
                        .putInt("APP_RATER_ACTIONS", 0)
                        .putLong("APP_RATER_LAST_PROMPT", System.currentTimeMillis())
                        .apply();
                super.show();
            } else if (currentTime > (prevPromptTime + promptIntervalMs)) {
                prefsEditor.putInt("APP_RATER_ACTIONS", 0)
                        .putLong("APP_RATER_LAST_PROMPT", System.currentTimeMillis())
                        .apply();
                super.show();
            }

        } else
            prefsEditor.putInt("APP_RATER_ACTIONS", actions).apply();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private int openStore(Context context) {
        // Returns 1 when either store intent starts and -1 when both fail; handleRating uses this
        // to decide whether to disable prompts.
        int ret = 1;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe1) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
            } catch (Exception e) {
                ret = -1;
                Toast.makeText(context, this.errorText, Toast.LENGTH_SHORT).show();
            }
        }
        return ret;
    }

    public int sendFeedbackEmail() {
        int ret = 1;
        // ACTION_SENDTO with a mailto: URI targets email apps. The body holds the hint text in
        // red, a separator line, and the device name and API level.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
        i.putExtra(Intent.EXTRA_SUBJECT, this.subjectText);
        String deviceInfo = "<font color='red'>" + defaultHint + "" +
                "</font><br>_______________________________________________________________<br><br>Device:<br>"
                + getDeviceName()
                + "<br>"
                + "Android API:<br>"
                + getApiInfo();
        // Html.fromHtml turns the markup into styled text for the email body.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(deviceInfo));
        try {
            getContext().startActivity(Intent.createChooser(i, this.chooserTitle));
        } catch (Exception ex) {
            ret = -1;
            // If the chooser fails to start, the method returns -1 and shows the no-email toast.
            // The cast requires the constructor's context to be an Activity.
            Toast.makeText((Activity) context, this.noEmailText, Toast.LENGTH_SHORT).show();
        }
        return (ret);
    }

    public String getApiInfo() {
        // For example, API level 28 with release "9" gives "28 (9)".
        return Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: maker "abc" with model "abc X1" gives "Abc X1", and with
        // model "Z2" gives "Abc Z2".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        // Null or empty input yields an empty string; otherwise only the first character is
        // upper-cased.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes: {
                int ret = sendFeedbackEmail();
                // Prompts are disabled only when the email chooser started; cancel just closes the
                // dialog.
                if (ret > 0) { //on success disable prompts
                    this.prefsEditor.putBoolean("APP_RATER_DISABLED", true).apply();
                }
                dismiss();
                break;
            }
            case R.id.btnNo: {
                dismiss();
                break;
            }

        }
    }

    /**
     * Computes the diagonal in inches from pixel size over density dpi. For example, 1080 x 1920
     * px at 480 dpi is 2.25 by 4 inches, and sqrt(5.06 + 16) ≈ 4.59, which falls in onCreate's
     * smallest size class.
     */
    public static double getScreenDiagonal(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens = dm.densityDpi;
        double wi = (double) width / (double) dens;
        double hi = (double) height / (double) dens;
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);
    }


}
