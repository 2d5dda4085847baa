// Stand-in for the Google Play in-app billing helper's IabResult (the helper and Play billing are not
// available here): the outcome of a billing operation, a response code and a message.
package com.alviria.topfanz.google.billing.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public boolean isUserCanceled() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
