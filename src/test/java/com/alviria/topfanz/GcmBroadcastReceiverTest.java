/*
 * Sends push broadcasts to the app's receiver under Robolectric and checks their effects. A
 * billing registration status is stored in BillingPrefStore without any notification. A message
 * posts a notification whose tap opens MainActivity on the tab the push named.
 */
package com.alviria.topfanz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alviria.topfanz.billing.BillingConstants;
import com.alviria.topfanz.billing.BillingPrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system notification manager, used to count and read what the receiver posted.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Builds a broadcast with the GCM receive action, one data extra and an optional "tab", then
     * idles the main looper so the receiver has run before the test asserts.
     */
    private void push(String key, String value, String tab) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.alviria.topfanz").putExtra(key, value);
        if (tab != null) {
            push.putExtra("tab", tab);
        }
        context.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBillingRegistrationStatusIsStoredForThePollerAndNotShown() {
        push("billing_reg_status", "FAILED", null);

        assertEquals("FAILED", BillingPrefStore.getInstance(context)
                .getString(BillingConstants.PREF_KEY_DCB_REGISTRATION_STATUS, null));
        assertEquals(0, notifications.size());
    }

    @Test
    public void anotherMessageIsShownAndItsTapOpensTheMainScreenOnItsTab() throws Exception {
        push("message", "New quizzes are out", "1");
        // Two messages must leave one notification, carrying the second message's text and tab.
        push("message", "Your prediction won", "2");

        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Your prediction won", shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The push sends the tab as the string "2"; the opened intent must carry it as an int
        // extra, because getIntExtra returns -1 for a missing or non-int extra.
        assertEquals(2, opened.getIntExtra("com.alviria.topfanz.tab", -1));
    }
}
