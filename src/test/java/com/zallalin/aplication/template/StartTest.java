/*
 * Checks start-up end to end. It takes the launch intent from the package manager, starts whatever
 * activity that intent names, and checks that UIApplication's start-up work can be seen through
 * the singletons and the home screen. The expected numbers are those of the bundled settings and
 * resources: 38 raw sounds, 1000 starting coins and three people, each with one selector dot.
 */
package com.zallalin.aplication.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.Hit.Me.R;
import com.zallalin.aplication.template.activity.MainActivity;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.storage.ConfigCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class StartTest extends AppTest {

    @Test
    public void launcherStartsHomeScreenWithSettingsFontSoundsCoinsAndOneCardPerPerson() throws Exception {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<?> controller = Robolectric.buildActivity(launcher, launch).setup();
        // The cast throws ClassCastException if the manifest's launcher is some activity other
        // than MainActivity.
        MainActivity main = (MainActivity) controller.get();
        advance(100);

        assertEquals("YES", ConfigCache.getInstance().getString("nativesHome"));
        assertNotNull(ConfigCache.getInstance().getTypeface());
        int sounds = 0;
        for (Field sound : R.raw.class.getFields()) {
            // Only the raw ids that SoundManager reports as loaded are counted, so a sound that
            // failed to load brings the total below 38.
            if (SoundManager.getInstance(app).isLoaded(sound.getInt(null))) sounds++;
        }
        assertEquals(38, sounds);
        assertEquals("1000", ((TextView) main.findViewById(R.id.txtCoins)).getText().toString());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.personsList)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.selectorsRecyclerView)).getAdapter().getItemCount());
        // Prints the values just checked so they can be read in the test log.
        System.out.println("Started " + main.getClass().getSimpleName() + " in " + app.getClass().getSimpleName()
                + ": settings nativesHome=" + ConfigCache.getInstance().getString("nativesHome") + ", font "
                + ConfigCache.getInstance().getTypeface() + ", " + sounds + " sounds loaded, coins "
                + ((TextView) main.findViewById(R.id.txtCoins)).getText());
    }
}
