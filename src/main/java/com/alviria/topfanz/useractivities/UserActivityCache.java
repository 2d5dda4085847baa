package com.alviria.topfanz.useractivities;

import android.content.Context;

import java.util.ArrayList;

/**
 * Process-wide singleton that keeps the context of the first caller.
 */
public class UserActivityCache {
    public static final String TAG = UserActivityCache.class.getCanonicalName();
    private static UserActivityCache uniqInstance;
    UserActivities ua;
    private Context context;

    private UserActivityCache(Context context) {
        this.ua = new UserActivities();
        this.context = context;
        this.ua.activities = new ArrayList<UserActivity>();
    }

    public static synchronized UserActivityCache getInstance(Context context) {
        // Later calls ignore their context argument once the instance exists.
        if (uniqInstance == null) {
            uniqInstance = new UserActivityCache(context);
        }
        return uniqInstance;
    }

    public void save(UserActivity userActivity) {
    }

    public void forceSubmit() {
    }


}
