package com.sollario.feedapp.payments;

/**
 * Store details of one product, as read from Google's SkuDetails or Amazon's Product.
 */
public class SKUHolder {

    public String sku;
    public String title;
    public String description;
    public String price;
    /**
     * Google's SkuDetails type ("subs" or "inapp"), or the name of Amazon's ProductType.
     */
    public String type;
}
