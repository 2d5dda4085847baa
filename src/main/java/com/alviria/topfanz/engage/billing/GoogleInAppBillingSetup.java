/*
 * Billing setup read from JSON: a license key and a list of products, each pairing a SKU id with
 * an image URL and a credit count. getProducts returns the stored list itself, so callers see and
 * share that same list.
 */
package com.alviria.topfanz.engage.billing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoogleInAppBillingSetup {
    @SerializedName("license_key")
    private String licenseKey;

    @SerializedName("products")
    private List<Product> products;

    public String getLicenseKey() {
        return licenseKey;
    }

    public List<Product> getProducts() {
        return products;
    }

    public static class Product {
        @SerializedName("sku_id")
        private String skuId;
        @SerializedName("image_url")
        private String imageUrl;
        @SerializedName("credits")
        private int credits;

        public String getSkuId() {
            return skuId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getCredits() {
            return credits;
        }
    }
}
