/*
 * Immutable pairing of a billing SkuDetails with an image URL and a credit count, created through
 * the static create method. compareTo orders items by credits in ascending order, so sorting puts
 * the item with the fewest credits first.
 */
package com.alviria.topfanz.google.billing;

import com.alviria.topfanz.google.billing.util.SkuDetails;

public class ShopItem implements Comparable<ShopItem> {

	private final SkuDetails skuDetails;
	private final String imageUrl;
	private final int credits;
	
	private ShopItem(SkuDetails skuDetails, String imageUrl, int credits) {
		this.skuDetails = skuDetails;
		this.imageUrl = imageUrl;
		this.credits = credits;
	}

    public static ShopItem create(SkuDetails skuDetails, String imageUrl, int credits) {
        return new ShopItem(skuDetails, imageUrl, credits);
    }

    public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public int getCredits() {
		return credits;
	}
	
	@Override
	public int compareTo(ShopItem another) {
		return Integer.valueOf(credits).compareTo(another.getCredits());
	}
}
