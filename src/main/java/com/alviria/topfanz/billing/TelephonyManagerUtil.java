/*
 * Reads SIM details through the platform telephony service and returns them only when the SIM
 * reports the ready state. Each public method gets the service, checks readiness with simReady,
 * and otherwise falls back to a fixed value: null for the operator code and name, "US" for the
 * country, and false for roaming.
 */
package com.alviria.topfanz.billing;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyManagerUtil {

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return simReady(telephonyManager) ? telephonyManager.getSimOperator() : null;
    }

    public static String getSimCountryIso(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // The country code is upper-cased, so "gb" becomes "GB"; a SIM that is absent or locked
        // gives "US" instead of null.
        return simReady(telephonyManager) ? telephonyManager.getSimCountryIso().toUpperCase() : "US";
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return simReady(telephonyManager) ? telephonyManager.getSimOperatorName().toUpperCase() : null;
    }

    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return simReady(telephonyManager) ? telephonyManager.isNetworkRoaming() : false;
    }

    private static boolean simReady(TelephonyManager telephonyManager) {
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
