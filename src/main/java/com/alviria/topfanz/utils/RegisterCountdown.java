/*
 * Persists, in a private "register" preferences file, the epoch time in milliseconds at which the
 * next phone number request is allowed, and reports how long is left until then.
 */
package com.alviria.topfanz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

public class RegisterCountdown {

    public final static String PROPERTY_PHONE_NUM_MILLIS_UNTIL_REQUEST = "phoneNumMillisUntilRequest";

    private static SharedPreferences getPrivatePreferences(Context context) {
        return context.getSharedPreferences("register",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored time minus now. A stored value of now+30000 gives about 30000, and a past
     * time gives a negative value. With nothing stored, -1 minus now is a large negative number.
     */
    public static long getRequestVerifyPinMillisInFuture(Context context) {
        long millisUntilNextRequest = getPhoneNumInMillisUntilNextRequest(context);
        return millisUntilNextRequest - new Date().getTime();
    }

    public static long getPhoneNumInMillisUntilNextRequest(Context context) {
        final SharedPreferences prefs = getPrivatePreferences(context);
        return prefs.getLong(PROPERTY_PHONE_NUM_MILLIS_UNTIL_REQUEST, -1L);
    }

    public static void storePhoneNumInMillisUntilNextRequest(Context context, long millisUntilNextRequest) {
        final SharedPreferences prefs = getPrivatePreferences(context);
        prefs.edit().putLong(PROPERTY_PHONE_NUM_MILLIS_UNTIL_REQUEST, millisUntilNextRequest).commit();
        Log.d("com.alviria.topfans", "Phone num in millis until next request stored: " + millisUntilNextRequest);
    }

}
