/*
 * Copies a logged-in fan's profile into UserPrefStore and splits the name into first and last
 * parts. It is a lazily created singleton.
 */
package com.alviria.topfanz.engage.login;

import android.content.Context;

import com.alviria.topfanz.utils.UserPrefStore;

public class LoginHelper {
    /**
     * Created on the first getInstance call and kept afterwards. The context from that first call
     * is used for every later call, and contexts passed later are ignored.
     */
    private static LoginHelper instance;
    private final Context context;

    private LoginHelper(Context context) {
        this.context = context;
    }

    public static LoginHelper getInstance(Context context) {
        if(instance == null) {
            instance = new LoginHelper(context);
        }
        return instance;
    }

    public void updateUserPrefs(Fan fan) {
        UserPrefStore prefStore = UserPrefStore.getInstance(context);
        // Splits at the first space only, so "Ann Lee Smith" gives first_name "Ann" and last_name
        // "Lee Smith". A one-word name such as "Ann" is stored as both first and last name.
        if(fan.getName().contains(" ")) {
            String[] splitInFirstAndLastName = fan.getName().split(" ", 2);
            prefStore.putString("first_name", splitInFirstAndLastName[0].trim());
            prefStore.putString("last_name", splitInFirstAndLastName[1].trim());
        } else {
            prefStore.putString("first_name", fan.getName());
            prefStore.putString("last_name", fan.getName());
        }
        prefStore.putString("id", fan.getId());
        prefStore.putString("name", fan.getName());
        prefStore.putString("photo_url", fan.getPhotoURL());
        prefStore.putString("favorite_team_id", fan.getFavoriteTeamId());
    }
}
