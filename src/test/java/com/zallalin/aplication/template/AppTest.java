/*
 * Gives the screen tests shared helpers on top of Robolectric. The helpers act as a player would:
 * they start the home screen, tap the first card to get the game's intent, hit the character with
 * touch events and let a game run out to reach the result screen. Time moves only through the main
 * looper's clock. Teardown reaches static fields by class and field name through reflection, so a
 * renamed or removed field makes every test's teardown throw.
 */
package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.Hit.Me.R;
import com.kovacnicaCmsLibrary.CmsRewardHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalin.aplication.template.activity.FinishActivity;
import com.zallalin.aplication.template.activity.GameActivity;

import com.zallalin.aplication.template.activity.MainActivity;
import com.zallalin.aplication.template.helpers.PlayerProfile;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.storage.PrefsManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * Base of the app's tests. The app keeps its state in singletons, which outlive Robolectric's
 * per-test application: they are cleared after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearSingletons() throws Exception {
        // Each of these calls sets one static field to the given value; the singleton holders are
        // set to null.
        clear("com.zallalin.aplication.template.storage.PrefsManager", "instance", null);
        clear("com.zallalin.aplication.template.storage.ConfigCache", "instance", null);
        clear("com.zallalin.aplication.template.helpers.SoundManager", "instance", null);
        clear("com.zallalin.aplication.template.helpers.LoadingManager", "instance", null);
        clear("com.drmanager.core.DailyRewardManager", "instance", null);
        // CmsRewardHelper's fields are set to null, false and true. The tests treat fill as true
        // meaning an ad is available, and switch it off with setFill(false).
        clear("com.kovacnicaCmsLibrary.CmsRewardHelper", "front", null);
        clear("com.kovacnicaCmsLibrary.CmsRewardHelper", "adShowing", false);
        clear("com.kovacnicaCmsLibrary.CmsRewardHelper", "fill", true);
        ((java.util.Map<?, ?>) field("com.leaderboard.LeaderBoardClient", "boards").get(null)).clear();
        // Without destroy, the init in the next test's UIApplication.onCreate would be ignored,
        // because the loader would still hold this test's configuration.
        ImageLoader.getInstance().destroy();
        // PlayerProfile's instance is kept, but each of its instance fields is reset, ints to 0
        // and other fields to null. Only int and reference fields can be reset this way, because
        // storing null in another primitive field throws IllegalArgumentException.
        for (Field field : PlayerProfile.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(PlayerProfile.getInstance(), field.getType() == int.class ? (Object) 0 : null);
            }
        }
    }

    /**
     * Finds a declared field of the named class, private or not. It throws ClassNotFoundException
     * or NoSuchFieldException when a name doesn't match.
     */
    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clear(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /** The home screen as the launcher starts it, past the first two seconds. */
    protected static ActivityController<MainActivity> startHome() {
        // setup runs create, start, post-create and resume, and makes the activity visible before
        // the clock is advanced.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        advance(2000);
        return home;
    }

    /** Taps the first card of the home screen and starts the game it asks for. */
    protected static ActivityController<GameActivity> startGame() {
        MainActivity main = startHome().get();
        ((RecyclerView) main.findViewById(R.id.personsList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The started intent is only recorded, not launched, so the game is built from it by hand
        // with the same component and extras.
        Intent intent = nextStarted(main);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // Running 100 ms lets the game's posted start-up work finish before the test touches it.
        advance(100);
        return game;
    }

    protected static void touch(GameActivity game, int action) {
        // The arguments are down time 0, event time 0, the action, x 160, y 300 and no meta state;
        // the event goes to the root view.
        game.findViewById(R.id.root).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 160, 300, 0));
    }

    /**
     * Each hit is a down followed by an up, so the character returns to its resting frame between
     * hits.
     */
    protected static void hit(GameActivity game, int times) {
        for (int i = 0; i < times; i++) {
            touch(game, MotionEvent.ACTION_DOWN);
            touch(game, MotionEvent.ACTION_UP);
        }
    }

    /** Plays a game of the given hits with no ad to continue, and starts the result screen it asks for. */
    protected static FinishActivity finishGame(int hits) {
        // With fill off, the end of the game offers no video and goes straight to the result
        // screen. Fill is turned back on before returning so the rest of the test has ads again.
        CmsRewardHelper.setFill(false);
        GameActivity game = startGame().get();
        hit(game, hits);
        // 22 seconds covers the whole countdown that the first hit starts.
        advance(22000);
        CmsRewardHelper.setFill(true);
        return Robolectric.buildActivity(FinishActivity.class, nextStarted(game)).setup().get();
    }

    protected static PrefsManager prefs() {
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static ShadowSoundPool sounds() throws Exception {
        SoundManager manager = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        // soundPool is read by reflection to get the pool that SoundManager plays into; its shadow
        // records which resources were played.
        return shadowOf((SoundPool) field(SoundManager.class.getName(), "soundPool").get(manager));
    }

    /** Runs what the main looper holds for the next given milliseconds. */
    protected static void advance(long millis) {
        // Runs the tasks due within the window in time order while moving the clock forward. Tasks
        // due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        // Runs only the tasks already due and does not move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, so a second call gives the next started intent,
        // or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
