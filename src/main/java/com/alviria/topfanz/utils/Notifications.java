/*
 * Posts a single app notification whose tap opens MainActivity on a given tab. show() builds the
 * notification and hands it to NotificationManager under the fixed NOTIFICATION_ID. Each new
 * message therefore replaces the one shown before instead of adding another.
 */
package com.alviria.topfanz.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.alviria.topfanz.MainActivity;
import com.alviria.topfanz.R;

public class Notifications {

    public static final int NOTIFICATION_ID = 1;

    public static void show(String message, String ticker, int gotoTab, Context context) {
        Notification notification = build(message, ticker, gotoTab, context);

        show(notification, context);
    }

    private static Notification build(String message, String ticker, int gotoTab, Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The tab number travels as an int extra under this key, so MainActivity has to read the
        // same key.
        intent.putExtra("com.alviria.topfanz.tab", gotoTab);
        // Tapping the notification opens MainActivity with the requested tab in the intent extras;
        // FLAG_UPDATE_CURRENT puts this message's tab into the PendingIntent a former one left.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // BigTextStyle shows the whole message when the notification is expanded, while the
        // content text shows a single line when collapsed. setAutoCancel removes the notification
        // once it is tapped.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.push)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setTicker(ticker)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }

    private static void show(Notification notification, Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

}
