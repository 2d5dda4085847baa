/*
 * Builds an order record from a completed Purchase so it can be sent as JSON. create copies the
 * order id, SKU, purchase time and token, and wraps the purchase's original JSON in a payload map.
 * There are no setters, so apart from reflective binding, create is the only way to fill the
 * fields.
 */
package com.alviria.topfanz.engage.billing;

import com.alviria.topfanz.google.billing.util.Purchase;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class GoogleInAppPurchaseOrderInfo {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("payload")
    private Map<String, Object> payload;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("purchase_time")
    private long purchaseTime;
    @SerializedName("purchase_token")
    private String purchaseToken;

    public static GoogleInAppPurchaseOrderInfo create(Purchase purchase) {
        final GoogleInAppPurchaseOrderInfo orderInfo = new GoogleInAppPurchaseOrderInfo();
        orderInfo.orderId = purchase.getOrderId();
        orderInfo.productId = purchase.getSku();
        orderInfo.purchaseTime = purchase.getPurchaseTime();
        orderInfo.purchaseToken = purchase.getToken();
        orderInfo.payload = createPayload(purchase);
        return orderInfo;
    }

    /**
     * A fresh HashMap per call with one entry, "purchase_json", so the serialized payload becomes
     * a nested object holding whatever getOriginalJson returns.
     */
    private static Map<String, Object> createPayload(Purchase purchase) {
        final Map<String, Object> map = new HashMap<>();
        map.put("purchase_json", purchase.getOriginalJson());
        return map;
    }

    public String getOrderId() {
        return orderId;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
