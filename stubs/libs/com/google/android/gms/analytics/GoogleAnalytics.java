// Stand-in for Google Play services analytics com.google.android.gms.analytics.GoogleAnalytics (Play
// services are not served here): makes trackers from a tracker XML resource and logs activity starts
// and stops; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** A tracker with the tracking id the XML resource names in its ga_trackingId string. */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Unreadable tracker configuration", e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "Activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "Activity stop: " + activity.getClass().getName());
    }
}
