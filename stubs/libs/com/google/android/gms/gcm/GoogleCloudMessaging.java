// Stand-in for Google Play services com.google.android.gms.gcm.GoogleCloudMessaging (Play services are
// not served here): registering hands out a registration id made on this machine, kept for
// the process.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private String registrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
        }
        return registrationId;
    }
}
