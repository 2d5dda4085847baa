/*
 * Holds the single "silent_login_url" value from a JSON response, null when that key is absent.
 */
package com.alviria.topfanz.engage.billing;

import com.google.gson.annotations.SerializedName;

public class SupportSilentResult {

    @SerializedName("silent_login_url")
    private String silentLoginUrl;

    public String getSilentLoginUrl() {
        return silentLoginUrl;
    }
}
