/*
 * Keeps the user's credit total as one int in the private "credits" preferences file, through a
 * single shared instance. A missing key reads as 0, and every write is committed synchronously.
 */
package com.alviria.topfanz.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alviria.topfanz.UserCreditBalanceListener;

public class CreditsStore {

    public UserCreditBalanceListener delegate = null;

    private static final String PREF_FILE_NAME = "credits";
    private static final String KEY_TOTAL_CREDITS = "total";

    private static CreditsStore instance;

    private final SharedPreferences sp;

    private CreditsStore(Context c) {
        sp = c.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lazy and unsynchronized; the first context passed backs every later call.
     */
    public static CreditsStore getInstance(Context c) {
        if (instance == null)
            instance = new CreditsStore(c);
        return instance;
    }

    public int getTotalCredits() {
        return sp.getInt(KEY_TOTAL_CREDITS, 0);
    }

    public void setTotalCredits(int totalCredits) {
        sp.edit().putInt(KEY_TOTAL_CREDITS, totalCredits).commit();
        Log.d("com.alviria.topfans", String.format("Set total credits: %s", totalCredits));
    }

    /**
     * A read-modify-write that returns the new total: 50 plus 20 stores and returns 70, and a
     * negative amount subtracts.
     */
    public int addCredits(int gained) {
        int totalCredits = getTotalCredits();
        totalCredits += gained;
        sp.edit().putInt(KEY_TOTAL_CREDITS, totalCredits).commit();
        Log.d("com.alviria.topfans", String.format("Added credits: %s total credits: %s", gained, totalCredits));
        return totalCredits;
    }

    /**
     * Removing the key makes later reads return the default 0.
     */
    public void removeTotalCredits() {
        if (getTotalCredits() != 0) {
            sp.edit().remove(KEY_TOTAL_CREDITS).commit();
        }
    }

    /**
     * Inclusive: a total of 70 covers an amount of 70.
     */
    public boolean hasBalance(int amount) {
        return getTotalCredits() >= amount;
    }

}
