/*
 * Describes one purchasable shop entry read from JSON: id, price text, credits, description,
 * labels, billing Type and image URL. It is Serializable as a whole, and items order themselves by
 * credit count, so sorting a list of them puts the smallest credit bundle first.
 */
package com.alviria.topfanz.engage.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillingShopItem implements Comparable<BillingShopItem>, Serializable {
    private String id;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public int getCredits() {
        return credits;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public String getAdLabel() {
        return adLabel;
    }

    public Type getType() {
        return type;
    }

    private String price;
    private int    credits;
    private String description;
    private String label;
    @SerializedName("ad_label")
    private String adLabel;
    private Type type;
    @SerializedName("image_url")
    private String imageURL;

    public String getImageURL() {
        return imageURL;
    }

    @Override
    public int compareTo(BillingShopItem another) {
        return Integer.valueOf(credits).compareTo(another.getCredits());
    }
}
