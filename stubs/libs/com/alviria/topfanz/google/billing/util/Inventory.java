// Stand-in for the Google Play in-app billing helper's Inventory (the helper and Play billing are not
// available here): the product details asked for. Nothing is ever paid here, so no purchase is owned.
package com.alviria.topfanz.google.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();

    Inventory() {
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(skuDetails);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>();
    }
}
