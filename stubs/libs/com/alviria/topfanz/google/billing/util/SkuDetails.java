// Stand-in for the Google Play in-app billing helper's SkuDetails (the helper and Play billing are not
// available here): the details of one product as the store's catalogue lists it: SKU, title and price.
package com.alviria.topfanz.google.billing.util;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;
    private final String description;

    SkuDetails(String sku, String title, String price, String description) {
        this.sku = sku;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + ", " + title + ", " + price;
    }
}
