package com.alviria.topfanz.shop;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The carrier-billing shop. Hosts ShopListFragment and the progressBar that the fragment and
 * PurchaseItemTask show while they work.
 */
public class ShopActivity extends ActionBarActivity {

    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker must be ready before the layout, because ShopListFragment reports from its
        // onCreate.
        TopFansApplication application = (TopFansApplication) getApplication();
        tracker = application.getTracker(TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);
        tracker.setClientId(CredentialsPrefStore.getInstance(this).getIdOrNotFoundString());
        tracker.setScreenName("ShopActivity");

        setContentView(R.layout.activity_shop);
    }

    /**
     * Category and label are fixed; only the action changes per call.
     */
    public void sendTrackerData(String trackAction) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Topfans")
                .setAction(trackAction)
                .setLabel("Shop View")
                .build());
    }
}
