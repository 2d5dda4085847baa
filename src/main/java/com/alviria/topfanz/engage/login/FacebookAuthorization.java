/*
 * Wraps a Facebook access token, passed as the argument to the Facebook registration tasks.
 */
package com.alviria.topfanz.engage.login;

public class FacebookAuthorization {
    private String accessToken;

    public FacebookAuthorization (String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
