// Stand-in for Crashlytics 1.x com.crashlytics.android.Crashlytics (not served here): crash reporting
// that logs instead of sending reports.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "Crash reporting started for " + context.getPackageName());
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
