/*
 * Keeps a static handle to the running Application so that static code can reach its
 * ContentResolver. It also hands out one analytics Tracker per TrackerName, created lazily and
 * cached.
 */
package com.alviria.topfanz;

import android.app.Application;
import android.content.ContentResolver;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class TopFansApplication extends Application {

    public static enum TrackerName {
        TOPFANS_APP_TRACKER
    }

    private static ContentResolver contentResolver = null;

    private static TopFansApplication topFansApplication;
    
    final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Depends on the constructor having already run. The resolver is fetched once and kept in a
	 * static field.
	 */
	public static ContentResolver ContentResolver() {
		if (contentResolver == null) {
			contentResolver = topFansApplication.getContentResolver();
		}
		return contentResolver;
	}
    
	public TopFansApplication() {
		topFansApplication = this;
	}

	/**
	 * synchronized so two threads cannot both create and store a tracker for the same name. Each
	 * tracker is built from R.xml.tracker_config with advertising-ID collection turned on.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		Tracker t;
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			t = analytics.newTracker(R.xml.tracker_config);
			t.enableAdvertisingIdCollection(true);
			mTrackers.put(trackerId, t);

		} else {
			t = mTrackers.get(trackerId);
		}
		return t;
	}
}
