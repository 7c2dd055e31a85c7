package com.zallalin.aplication.template.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Manager for managing application preferences
 */
public class PrefsManager {

    /**
     * Single wrapper around one private SharedPreferences file, named after the package plus
     * ".PREF_NAME".
     */
    private static PrefsManager instance;
    private final SharedPreferences prefs;

    public SharedPreferences getPrefs() {
        return prefs;
    }

    private PrefsManager(Context context)
    {
        prefs = context.getSharedPreferences(context.getPackageName() + ".PREF_NAME", Context.MODE_PRIVATE);
    }

    /**
     * provides static instance of PrefsManager
     * @param context context used to open the preferences on first call
     * @return instance of PrefsManager
     */
    public static synchronized PrefsManager getInstance(Context context)
    {
        // Synchronized so concurrent first calls create only one instance. Only the first call's
        // context opens the file; later contexts are ignored.
        if(instance == null)
            instance = new PrefsManager(context);
        return instance;
    }

    /**
     * Saves string data to preference pair
     * @param key Key of the preference pair
     * @param value Value of the preference pair
     */
    public void putString(String key, String value)
    {
        // apply() updates the in-memory values at once and writes to disk asynchronously, so a
        // write failure is not reported here.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Gets string data from preference pair
     * @param key Key of the preference pair
     * @param val Default value returned when the key is not found
     * @return stored value, or the default if the key is not found
     */
    public String getString(String key, String val)
    {
        // If the key holds a non-string value, SharedPreferences throws ClassCastException rather
        // than returning the default.
        return prefs.getString(key, val);
    }

    /**
     * Saves boolean data to preference pair
     * @param key Key of the preference pair
     * @param value Value of the preference pair
     */
    public void putBoolean(String key, boolean value)
    {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Gets boolean data from preference pair
     * @param key Key of the preference pair
     * @param val Default value returned when the key is not found
     * @return stored value, or the default if the key is not found
     */
    public boolean getBoolean(String key, boolean val)
    {
        // A key stored with another type throws ClassCastException instead of returning val.
        return prefs.getBoolean(key, val);
    }

    /**
     * Saves int data to preference pair
     * @param key Key of the preference pair
     * @param value Value of the preference pair
     */
    public void putInt(String key, int value)
    {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * Gets integer data from preference pair
     * @param key Key of the preference pair
     * @param val Default value returned when the key is not found
     * @return stored value, or the default if the key is not found
     */
    public int getInt(String key, int val)
    {
        return prefs.getInt(key, val);
    }

}
