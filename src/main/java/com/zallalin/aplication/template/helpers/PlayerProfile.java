/*
 * Holds one eagerly created player profile in memory. The coin count is persisted under the key
 * "Coins" and loads as 1000 when nothing is stored; score, level, seconds and person id live only
 * in memory. setPersonId derives the icon suffix from drawable names.
 */
package com.zallalin.aplication.template.helpers;

import android.content.Context;

import com.zallalin.aplication.template.storage.PrefsManager;

/**
 * Player profile singleton
 */
public class PlayerProfile {

    public int score;

    private static final PlayerProfile INSTANCE = new PlayerProfile();

    private PlayerProfile() {
    }

    public static PlayerProfile getInstance() {
        return INSTANCE;
    }

    private int personId;
    private String iconSuffix;
    private int coins;
    private int level;
    public int secondsLeft;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;

        // Takes the first drawable whose name starts with person_<id>_icon_ and keeps its last
        // character, so person_3_icon_b gives "b"; get(0) throws if no name matches.
        this.iconSuffix = ResourceNameFinder.getFieldNamesWithPrefix("person_" + personId + "_icon_").get(0);
        this.iconSuffix = iconSuffix.substring(iconSuffix.length() - 1);
    }

    public int loadCoins(Context context) {
        coins = PrefsManager.getInstance(context).getInt("Coins", 1000);
        return coins;
    }

    /**
     * Adds to the in-memory count and stores the total, so loadCoins should run first or the count
     * starts from 0.
     */
    public void addCoins(Context context, int amount) {
        coins += amount;
        PrefsManager.getInstance(context).putInt("Coins", coins);
    }

    public void spendCoins(Context context, int amount) {
        coins -= amount;
        PrefsManager.getInstance(context).putInt("Coins", coins);
    }

    public String getIconSuffix() {
        return iconSuffix;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
