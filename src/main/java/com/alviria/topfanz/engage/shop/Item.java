package com.alviria.topfanz.engage.shop;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a several-item buy: a batch of batchSize units at unitPrice credits each.
 */
public class Item {
    private String id;
    @SerializedName("batch_size")
    private Integer batchSize;
    @SerializedName("unit_price")
    private Integer unitPrice;

    public Item(String id, Integer batchSize, Integer unitPrice) {
        this.id = id;
        this.batchSize = batchSize;
        this.unitPrice = unitPrice;
    }
}
