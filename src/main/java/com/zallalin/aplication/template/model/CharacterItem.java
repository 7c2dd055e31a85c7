/*
 * Holds one carousel person's price, drawable name and lock state. Only the lock state can change
 * after construction, and CharacterAdapter changes it after a purchase.
 */
package com.zallalin.aplication.template.model;

/**
 * One person of the carousel: its price, icon drawable name and lock state.
 */
public class CharacterItem {

    private int price;
    private String picturePath;
    private boolean unlocked;

    public CharacterItem(int price, String picturePath, boolean unlocked) {
        this.price = price;
        this.picturePath = picturePath;
        this.unlocked = unlocked;
    }

    public int getPrice() {
        return price;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
