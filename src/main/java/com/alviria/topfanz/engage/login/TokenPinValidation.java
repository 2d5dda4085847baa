/*
 * Holds a token, a pin and whether that pairing is valid.
 */
package com.alviria.topfanz.engage.login;

public class TokenPinValidation {
    private String token;
    private String pin;
    private Boolean valid;

    public String getToken() {
        return token;
    }

    public String getPin() {
        return pin;
    }

    public Boolean getValid() {
        return valid;
    }

    /**
     * Unboxes valid, so it throws NullPointerException when valid is null; getValid returns the
     * null instead.
     */
    public boolean isValid() {
        return valid;
    }
}
