/*
 * Callback shared by RegisterSimpleTask and RegisterWithMsisdnTask: processAuthorization runs
 * after credentials are saved, and goToLoginPage runs after a failure.
 */
package com.alviria.topfanz.engage.login;

public interface RegisterMsisdnAuthorizationResponse {
    void processAuthorization();
    void goToLoginPage();
}
