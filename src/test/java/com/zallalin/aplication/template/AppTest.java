package com.zallalin.aplication.template;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import com.zallalin.aplication.template.activity.MainActivity;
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
import java.time.Duration;

/**
 * Base of the app's tests. The app keeps its state in singletons, which outlive Robolectric's
 * per-test application: they are cleared after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void clearSingletons() throws Exception {
        clear("com.zallalin.aplication.template.storage.PrefsManager", "instance", null);
        clear("com.zallalin.aplication.template.storage.ConfigCache", "instance", null);
        clear("com.zallalin.aplication.template.helpers.SoundManager", "instance", null);
        clear("com.zallalin.aplication.template.helpers.LoadingManager", "instance", null);
        clear("com.drmanager.core.DailyRewardManager", "instance", null);
        clear("com.kovacnicaCmsLibrary.CmsRewardHelper", "started", false);
        clear("com.kovacnicaCmsLibrary.CmsRewardHelper", "adShowing", false);
        clear("com.kovacnicaCmsLibrary.CmsRewardHelper", "fill", true);
        ((java.util.Map<?, ?>) field("com.leaderboard.LeaderBoardClient", "boards").get(null)).clear();
    }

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
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        advance(2000);
        return home;
    }

    protected static PrefsManager prefs() {
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static ShadowSoundPool sounds() throws Exception {
        SoundManager manager = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        return shadowOf((SoundPool) field(SoundManager.class.getName(), "soundPool").get(manager));
    }

    /** Runs what the main looper holds for the next given milliseconds. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
