/*
 * Keeps user activity records in one in-memory list shared across the process and posts them to
 * the partners API as a batch. save() appends to the list. forceSubmit() sends a snapshot and, on
 * success, removes only that snapshot's records, so records saved while the request is in flight
 * wait for the next submit.
 */
package com.alviria.topfanz.useractivities;

import android.content.Context;
import android.util.Log;

import com.alviria.topfanz.C;
import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.engage.PartnersAPIService;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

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

    /**
     * The first call creates the instance, and the context given then is the one kept; later
     * context arguments are ignored.
     */
    public static synchronized UserActivityCache getInstance(Context context) {
        if (uniqInstance == null) {
            uniqInstance = new UserActivityCache(context);
        }
        return uniqInstance;
    }

    public void save(UserActivity userActivity) {
        ua.activities.add(userActivity);
    }

    /**
     * Posts the kept activities to the partners API when MainActivity.Constants.publishUserActivities
     * allows it. The posted ones are dropped once the post succeeds; otherwise they stay kept.
     */
    public void forceSubmit() {
        if (!MainActivity.Constants.publishUserActivities) {
            return;
        }
        final UserActivities submitted = new UserActivities();
        // Copying the list fixes what this request carries. removeAll matches by equals, which
        // UserActivity does not override, so only these exact objects are dropped. Example: 3 kept
        // and posted, 1 saved mid-request, success leaves that 1.
        submitted.activities = new ArrayList<UserActivity>(ua.activities);
        PartnersAPIService partnersAPIService = new RestAdapter.Builder()
                .setEndpoint(C.ALVIRIA_PARTNERS_ENDPOINT).build().create(PartnersAPIService.class);
        partnersAPIService.submitUserActivities(submitted, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                ua.activities.removeAll(submitted.activities);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w(TAG, "Unable to submit user activities", error);
            }
        });
    }


}
