/*
 * Process-wide wrapper over the private "billing" SharedPreferences file, which holds the
 * carrier-billing flags and strings. Writes use commit, so each put is stored synchronously before
 * it returns. This lets background flows read back, straight away, values that other code has just
 * written.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class BillingPrefStore {
	
    private static BillingPrefStore instance = null;

    private final static String PREF_FILE_NAME = "billing";
	private final SharedPreferences sp;

    private BillingPrefStore(Context context) {
		sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context opens the file. Later contexts are ignored and the same instance
     * is returned.
     */
    public static BillingPrefStore getInstance(Context context) {
        if (instance == null) {
        	instance = new BillingPrefStore(context);
        }
        return instance;
    }
    
    public SharedPreferences getSp() {
		return sp;
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
		Log.d("com.alviria.topfans", String.format("Put key: %s with boolean value: %s", key, value));
	}	

	public boolean getBoolean(String key) {
		// A missing key reads as false, so use exists to tell an unset key apart from false.
		final boolean result = sp.getBoolean(key, false);
		Log.d("com.alviria.topfans", String.format("Get boolean for key: %s result: %s", key, result));
		return result;
	}

	public boolean exists(String key) {
		return sp.contains(key);
	}
	
	public String getString(String key, String defVal) {
		return sp.getString(key, defVal);
	}
	
	public void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
		Log.d("com.alviria.topfans", "Put key " + key + " with String value " + value);
	}
}
