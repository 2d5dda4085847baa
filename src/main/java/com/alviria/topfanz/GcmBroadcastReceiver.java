package com.alviria.topfanz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alviria.topfanz.billing.RegistrationNotificationHandler;
import com.alviria.topfanz.utils.Notifications;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the GCM messages (com.google.android.c2dm.intent.RECEIVE). A carrier-billing
 * registration status is stored for the registration poller; any other message with a "message"
 * is shown as a notification that opens the main screen on its "tab".
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Map<String, Object> payload = new HashMap<String, Object>();
        for (String key : extras.keySet()) {
            payload.put(key, extras.get(key));
        }
        Log.d("com.alviria.topfans", "GCM message received: " + payload);

        if (!RegistrationNotificationHandler.handle(payload, context)) {
            String message = extras.getString("message");
            if (message != null) {
                // GCM delivers every data value as a string; -1 when no tab is named.
                int gotoTab = Integer.parseInt(extras.getString("tab", "-1"));
                Notifications.show(message, extras.getString("ticker", message), gotoTab, context);
            }
        }
    }
}
