// Stand-in for Google Play services analytics com.google.android.gms.analytics.Tracker (Play services are
// not served here): keeps the values set on it and logs each hit sent with them; nothing leaves the
// machine.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        values.put("&ate", enabled ? "1" : "0");
    }

    public void setClientId(String clientId) {
        values.put("&cid", clientId);
    }

    public void setScreenName(String screenName) {
        values.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        Log.d(GoogleAnalytics.TAG, "Hit: " + sent);
    }
}
