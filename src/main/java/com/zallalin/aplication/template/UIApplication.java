/*
 * Runs once per process before any activity starts, and leaves its results in singletons and
 * static fields that screens and adapters read later. The settings are parsed into ConfigCache
 * before getColor or any screen reads them. The screen size in pixels is stored statically. Sounds
 * are found by reflection over R.raw rather than listed by hand, so every raw resource is loaded,
 * and the stored sound choice is applied last.
 */
package com.zallalin.aplication.template;

import android.app.Application;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.Hit.Me.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zallalin.aplication.template.helpers.SoundManager;
import com.zallalin.aplication.template.storage.ConfigCache;
import com.zallalin.aplication.template.storage.PrefsManager;
import com.zallalin.aplication.template.xml.SettingsXmlParser;

import java.lang.reflect.Field;

/**
 * Loads settings.xml, the font, the image loader and every sound once at start.
 */
public class UIApplication extends Application {

    public static float screenWidth;
    public static float screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // A parse failure is printed and ignored, so start-up still goes on with the remaining
        // steps.
        try {
            new SettingsXmlParser(this).loadSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConfigCache.getInstance().loadTypeface(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Each public static field of R.raw holds one raw resource id. init receives their count
        // before any sound is loaded, and getInt(null) reads each static field without an
        // instance.
        Field[] sounds = R.raw.class.getFields();
        SoundManager.getInstance(this).init(sounds.length);
        for (Field sound : sounds) {
            try {
                SoundManager.getInstance(this).loadSounds(sound.getInt(null));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // Sound stays on unless the "sound" preference was stored as false.
        SoundManager.getInstance(this).setSoundEnabled(PrefsManager.getInstance(this).getBoolean("sound", true));
    }

    /**
     * The settings colour stored under key, as #RRGGBB.
     */
    public static int getColor(String key) {
        return Color.parseColor(ConfigCache.getInstance().getString(key));
    }
}
