/*
 * Holds an msisdn paired with a token string, with getters only.
 */
package com.alviria.topfanz.engage.login;

public class Token {
    private String msisdn;
    private String token;

    public String getMsisdn() {
        return msisdn;
    }

    public String getToken() {
        return token;
    }
}
