/*
 * Carries the data used to check a purchase. create copies the order id, package name, SKU as
 * product_id, purchase time, developer payload, token and signature from a Purchase, and the
 * SerializedName keys fix the JSON field names. Unlike GoogleInAppPurchaseOrderInfo, it sends the
 * signature and developer payload as flat fields instead of wrapping the raw purchase JSON.
 */
package com.alviria.topfanz.engage.billing;

import com.alviria.topfanz.google.billing.util.Purchase;
import com.google.gson.annotations.SerializedName;

public class GoogleInAppVerifyPurchase {
    @SerializedName("order_id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Package-private rather than private, so classes in this package can set it directly; the
     * other fields are set only through create.
     */
    @SerializedName("package_name")
    String packageName;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("purchase_time")
    private long purchaseTime;

    @SerializedName("developer_payload")
    private String developerPayload;

    @SerializedName("purchase_token")
    private String purchaseToken;

    @SerializedName("signature")
    private String signature;

    public static GoogleInAppVerifyPurchase create(Purchase purchase) {
        final GoogleInAppVerifyPurchase orderInfo = new GoogleInAppVerifyPurchase();
        orderInfo.orderId = purchase.getOrderId();
        orderInfo.packageName = purchase.getPackageName();
        orderInfo.productId = purchase.getSku();
        orderInfo.purchaseTime = purchase.getPurchaseTime();
        orderInfo.developerPayload = purchase.getDeveloperPayload();
        orderInfo.purchaseToken = purchase.getToken();
        orderInfo.signature = purchase.getSignature();
        return orderInfo;
    }
}
