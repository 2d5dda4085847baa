/*
 * Stores login credentials (an id, a secret, a device id and a registration type) as strings in a
 * private SharedPreferences file and reads them back. update() writes all four from a
 * RegistrationInfo in one commit, and clear() removes them all. The getters return null for any
 * key not yet stored, except getIdOrNotFoundString, which returns a fixed marker. One instance per
 * process wraps the file.
 */
package com.alviria.topfanz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alviria.topfanz.engage.login.RegistrationInfo;

public class CredentialsPrefStore {
    private static final String PREF_FILE_NAME = "credentials";
    private static CredentialsPrefStore instance = null;
    public static final String KEY_ID = "id";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_TYPE = "type";

    private final SharedPreferences sp;

    private CredentialsPrefStore(Context context) {
        this.sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is created lazily with the first caller's context; contexts passed later are
     * not used.
     */
    public static CredentialsPrefStore getInstance(Context context) {
        if (instance == null)
            instance = new CredentialsPrefStore(context);
        return instance;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit() writes synchronously. Its boolean result is dropped here, unlike in clear().
        sp.edit().putString(key, value).commit();
        Log.d("com.alviria.topfans", "Put key " + key + " with String value " + value);
    }

    public String getId() {
        return getString(KEY_ID, null);
    }

    public String getIdOrNotFoundString() {
        return getString(KEY_ID, "NOT_FOUND");
    }

    public boolean containsId() {
        return getId() != null;
    }


    /**
     * The stored string must be an exact enum constant name, which update() writes via name();
     * otherwise valueOf throws IllegalArgumentException. Returns null when no type is stored.
     */
    public RegistrationInfo.Type getType() {
        String type = getString(KEY_TYPE, null);
        return type != null ? RegistrationInfo.Type.valueOf(type) : null;
    }

    public String getDeviceId() {
        return getString(KEY_DEVICE_ID, null);
    }

    public String getSecret() {
        return getString(KEY_SECRET, null);
    }

    public boolean clear() {
        boolean result = sp.edit().clear().commit();
        Log.i("com.alviria.topfans", String.format("Clear the credentials pref store -  result [%s]", Boolean.toString(result)));
        return result;
    }

    /**
     * All four values go through one editor and one commit, so they are written together.
     * regInfo.getType() must be non-null because name() is called on it.
     */
    public void update(RegistrationInfo regInfo) {
        sp.edit()
                .putString(KEY_ID, regInfo.getId())
                .putString(KEY_TYPE, regInfo.getType().name())
                .putString(KEY_SECRET, regInfo.getSecret())
                .putString(KEY_DEVICE_ID, regInfo.getDevice_id())
                .commit();
    }
}
