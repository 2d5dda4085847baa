// Stand-in for the Google Play in-app billing helper's Purchase (the helper and Play billing are not
// available here): one purchase record, read from Play's purchase JSON and its signature. The billing
// stand-in never makes one: only a test's own call may.
package com.alviria.topfanz.google.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
