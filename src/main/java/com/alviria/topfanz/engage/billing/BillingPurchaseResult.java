/*
 * Holds a purchase result read from JSON: a State plus, under the "purchase_details" key, a
 * PurchaseDetails carrying the order id, item id, billing description and credit total. Neither
 * class has setters, so the fields are filled reflectively through their Gson SerializedName keys.
 * The two toString methods nest, so printing the result also prints its details for logging.
 */
package com.alviria.topfanz.engage.billing;

import com.google.gson.annotations.SerializedName;

public class BillingPurchaseResult {

    public State getState() {
        return state;
    }

    private State state;

    @SerializedName("purchase_details")
    private PurchaseDetails purchaseDetails;

    public PurchaseDetails getPurchaseDetails() {
        return purchaseDetails;
    }

    /**
     * Gson matches enum values by constant name, so the JSON state string must equal one of these
     * spellings exactly; an unrecognised value leaves state null.
     */
    public enum State {
        PURCHASE_SUCCES, PURCHASE_FAILED, REGISTRATION_NEEDED;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BillingPurchaseResult{");
        sb.append("state=").append(state);
        sb.append(", purchaseDetails=").append(purchaseDetails);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing BillingPurchaseResult.
     */
    public class PurchaseDetails {
        public long getOrderId() {
            return orderId;
        }

        public String getPurchaseItemId() {
            return purchaseItemId;
        }

        public String getBillingDescription() {
            return billingDescription;
        }

        public int getTotalCredits() {
            return totalCredits;
        }

        @SerializedName("order_id")
        private long orderId;

        @SerializedName("purchase_item_id")
        private String purchaseItemId;

        @SerializedName("billing_description")
        private String billingDescription;

        @SerializedName("total_credits")
        private int totalCredits;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("PurchaseDetails{");
            sb.append("orderId=").append(orderId);
            sb.append(", purchaseItemId='").append(purchaseItemId).append('\'');
            sb.append(", billingDescription='").append(billingDescription).append('\'');
            sb.append(", totalCredits=").append(totalCredits);
            sb.append('}');
            return sb.toString();
        }
    }
}
