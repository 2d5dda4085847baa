/*
 * Callback that RegisterGcmTask calls once it finishes, whether or not registration succeeded.
 */
package com.alviria.topfanz.engage.login;

public interface RegisterGcmResponse {
    void processNotificationsRegistration();
}
