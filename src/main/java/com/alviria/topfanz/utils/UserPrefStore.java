/*
 * Stores the signed-in fan's profile as strings in a private shared-preferences file, reached
 * through a lazily created process-wide instance. Writes go through putString, which commits
 * synchronously. getFan rebuilds a Fan from the stored keys and needs an id to have been saved
 * first.
 */
package com.alviria.topfanz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alviria.topfanz.engage.login.Fan;

public class UserPrefStore {
    private static final String PREF_FILE_NAME = "me";

    public static final String KEY_ID = "id";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_NAME = "name";
    public static final String KEY_PHOTO_URL = "photo_url";
    public static final String KEY_FAVORITE_TEAM_ID = "favorite_team_id";

    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";

    private final SharedPreferences sp;

    /**
     * Created on the first getInstance call with that call's context; contexts passed in later
     * calls are ignored.
     */
    private static UserPrefStore instance;

    private UserPrefStore(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        sp = context.getSharedPreferences(PREF_FILE_NAME, 0);
    }

    public static UserPrefStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefStore(context);
        }
        return instance;
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public String getString(String key, final String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * Both an absent key and a key stored as null throw, and the message names the key.
     */
    public String getStringOrThrow(String key) {
        String value = getString(key, null);
        if (value == null) {
            throw new IllegalStateException(String.format("The value by key [%s] is null!", key));
        }

        return value;
    }

    public void putString(String key, String value) {
        // commit writes before returning, so a following read sees the value; the value is also
        // logged in full.
        sp.edit().putString(key, value).commit();

        Log.d("com.alviria.topfans", "Put key " + key + " with String value " + value);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public Fan getFan() {

        // Only the id is required; name, photo URL and favorite team fall back to null when
        // missing.
        final String id = getStringOrThrow(UserPrefStore.KEY_ID);
        final String name = getString(UserPrefStore.KEY_NAME, null);
        final String photoUrl = getString(UserPrefStore.KEY_PHOTO_URL, null);
        final String favoriteTeamId = getString(UserPrefStore.KEY_FAVORITE_TEAM_ID, null);

        return new Fan(id, name, photoUrl, favoriteTeamId);
    }
}
