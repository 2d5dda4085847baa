/*
 * Wraps a Google Cloud Messaging registration id, which RegisterGcmTask sends to the service after
 * registering the device.
 */
package com.alviria.topfanz.engage.login;

public class GoogleCloudMessagingId {
    private String registrationId;

    public GoogleCloudMessagingId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
