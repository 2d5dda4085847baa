/*
 * Reads the stored fan from UserPrefStore, sends it through TopFansServiceProvider.updateFan and
 * reports the returned fan to an optional callback, all on the thread that calls run. Success
 * means updateFan returned a non-null fan.
 */
package com.alviria.topfanz.task;

import android.content.Context;

import com.alviria.topfanz.engage.TopFansServiceProvider;
import com.alviria.topfanz.engage.login.Fan;
import com.alviria.topfanz.utils.UserPrefStore;

/**
 * Updates the stored fan through the service and reports the result to the callback.
 */
public class UpdateFanTask implements Runnable {

    private final Context context;
    private final Callback callback;

    public UpdateFanTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {

        // The callback may be null, and then both notifications are skipped.
        if (callback != null) {
            callback.onPreExecute();
        }

        boolean success;
        Fan fanToUpdate = UserPrefStore.getInstance(context).getFan();
        Fan updatedFan = TopFansServiceProvider.updateFan(fanToUpdate, context);
        // An exception from reading or updating the fan propagates out of run, so onPostExecute is
        // not reached in that case.
        success = updatedFan != null;

        if (callback != null) {
            callback.onPostExecute(updatedFan, success);
        }
    }

    public interface Callback {
        void onPreExecute();

        void onPostExecute(Fan fan, boolean success);
    }
}
