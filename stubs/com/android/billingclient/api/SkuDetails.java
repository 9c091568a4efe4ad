// Stand-in for Google Play Billing's SkuDetails: the store's details of one product.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;
    private final String type;

    public SkuDetails(String sku, String title, String description, String price, String type) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    /** "subs" for a subscription, "inapp" for a one-off product. */
    public String getType() {
        return type;
    }
}
