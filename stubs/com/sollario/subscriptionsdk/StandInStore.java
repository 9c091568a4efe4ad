// Stand-in for the app stores behind the subscription SDK: it starts with no products and no
// purchases, and only a test's own call adds them. The stand-in managers read it directly.
package com.sollario.subscriptionsdk;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class StandInStore {
    /** SKU -> details, in the order added. */
    public static final LinkedHashMap<String, SkuDetails> products = new LinkedHashMap<>();
    /** SKU -> token -> owned purchase. */
    public static final LinkedHashMap<String, HashMap<String, Purchase>> purchases = new LinkedHashMap<>();
    /** SKU -> expiry in milliseconds. */
    public static final HashMap<String, Long> expiryDates = new HashMap<>();
    /** True when the Amazon billing manager is used instead of the Google one. */
    public static boolean amazon;

    private StandInStore() {}

    /** type is Google's "subs" or "inapp"; on Amazon "subs" is a subscription, else entitled. */
    public static void addProduct(String sku, String title, String description, String price, String type) {
        products.put(sku, new SkuDetails(sku, title, description, price, type));
    }

    public static void addPurchase(String sku, String token, long expiryMillis) {
        HashMap<String, Purchase> tokens = purchases.get(sku);
        if (tokens == null) {
            tokens = new HashMap<>();
            purchases.put(sku, tokens);
        }
        tokens.put(token, new Purchase(sku, token));
        expiryDates.put(sku, expiryMillis);
    }

    public static void useAmazon(boolean useAmazon) {
        amazon = useAmazon;
    }

    public static void clear() {
        products.clear();
        purchases.clear();
        expiryDates.clear();
        amazon = false;
    }
}
