package com.alviria.topfanz.utils;

import com.alviria.topfanz.C;
import com.crashlytics.android.Crashlytics;

public class CrashlyticsHelper {

    /** Only log exceptions if crashalytics reporting is enabled */
    public static void logException(Exception e) {
        // When the flag is off, the exception is silently dropped.
        if (C.CRASH_ANALYTICS_REPORTING_ENABLE) {
            Crashlytics.logException(e);
        }
    }

}
