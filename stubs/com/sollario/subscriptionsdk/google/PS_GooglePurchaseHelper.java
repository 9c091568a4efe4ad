// Stand-in for the subscription SDK's Google purchase helper: its cached product details,
// purchases and expiry dates are those of StandInStore.
package com.sollario.subscriptionsdk.google;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.StandInStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PS_GooglePurchaseHelper {

    /** Answers the details of those skus that the store has, in the order asked. */
    public void querySkuDetails(List<String> skus, PS_Misc.SkuDetailsListener listener) {
        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails skuDetails = StandInStore.products.get(sku);
            if (skuDetails != null)
                skuDetailsList.add(skuDetails);
        }
        listener.onSkuDetails(skuDetailsList);
    }

    public SkuDetails getSkuDetails(String sku) {
        return StandInStore.products.get(sku);
    }

    /** 0 when the product has no purchase. */
    public long getExpiryDate(String sku) {
        Long expiryDate = StandInStore.expiryDates.get(sku);
        return expiryDate != null ? expiryDate : 0;
    }

    /** Product id -> purchase token -> Purchase. */
    public HashMap<String, HashMap<String, Purchase>> getPurchases() {
        return StandInStore.purchases;
    }
}
