// Stand-in for the Amazon In-App Purchasing SDK, written from the project's calls.
package com.amazon.inapp.purchasing;

public final class Receipt {

    /**
     * Only ENTITLED here; Amazon's also has CONSUMABLE and SUBSCRIPTION.
     */
    public enum ItemType {
        ENTITLED
    }

    private final String sku;
    private final ItemType itemType;

    Receipt(String sku, ItemType itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
