/*
 * Holds game settings in memory for the whole process, as single strings and string lists keyed by
 * name, plus a typeface loaded from assets. SettingsXmlParser fills it through putString and
 * putStringList, and readers get null for any key that was never stored. The single instance is
 * created on the first getInstance call.
 */
package com.zallalin.aplication.template.storage;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cache for settings specific to game
 */
public class ConfigCache {

    private static ConfigCache instance;
    private Typeface typeface;
    /**
     * Holds the first value seen for each key. When the parser meets a repeated element, it keeps
     * this entry and records every value under the same key in stringListValues.
     */
    HashMap<String, String> stringValues = new HashMap<String, String>();
    HashMap<String, ArrayList<String>> stringListValues = new HashMap<String, ArrayList<String>>();

    public static ConfigCache getInstance()
    {
        if(instance == null)
            instance = new ConfigCache();
        return instance;
    }

    private ConfigCache()
    {

    }

    /**
     * Returns true once the map put completes. It returns false only if the put throws, after
     * printing the trace.
     */
    public boolean putString(String key, String value)
    {
        boolean result = false;
        try
        {
            stringValues.put(key, value);
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public boolean putStringList(String key, ArrayList<String> value)
    {
        boolean result = false;
        try
        {
            stringListValues.put(key, value);
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public String getString(String key)
    {
        return stringValues.get(key);
    }

    public ArrayList<String> getStringList(String key)
    {
        return stringListValues.get(key);
    }

    public static long defaultTimeout = 1000000;

    public Typeface getTypeface()
    {
        return typeface;
    }

    public void loadTypeface(Context context)
    {
        // getTypeface returns null until this method has loaded the asset font.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/font.ttf");
    }

}
