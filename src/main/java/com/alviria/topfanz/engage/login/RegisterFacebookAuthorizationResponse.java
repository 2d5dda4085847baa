/*
 * Callback for RegisterFacebookAuthorizationTask: processAuthorization runs after credentials are
 * saved, and goToLoginPage runs after a failure.
 */
package com.alviria.topfanz.engage.login;

public interface RegisterFacebookAuthorizationResponse {
    void processAuthorization();
    void goToLoginPage();
}
