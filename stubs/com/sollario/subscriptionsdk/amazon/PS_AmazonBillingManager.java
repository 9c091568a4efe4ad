// Stand-in for the subscription SDK's Amazon Appstore billing manager; it builds the Amazon SDK's
// Product from StandInStore's products.
package com.sollario.subscriptionsdk.amazon;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.StandInStore;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PS_AmazonBillingManager extends PS_BillingManager {

    public interface ProductListListener {
        /** SKU -> Product for the asked skus that the store has; null on a store error. */
        void onProductList(Map<String, Product> productMap);
    }

    public void getSkuProductList(List<String> skus, ProductListListener listener) {
        Map<String, Product> productMap = new LinkedHashMap<>();
        for (String sku : skus) {
            SkuDetails skuDetails = StandInStore.products.get(sku);
            if (skuDetails != null) {
                productMap.put(sku, new ProductBuilder()
                        .setSku(sku)
                        .setTitle(skuDetails.getTitle())
                        .setDescription(skuDetails.getDescription())
                        .setPrice(skuDetails.getPrice())
                        .setSmallIconUrl("")
                        .setProductType("subs".equalsIgnoreCase(skuDetails.getType()) ? ProductType.SUBSCRIPTION : ProductType.ENTITLED)
                        .build());
            }
        }
        listener.onProductList(productMap);
    }
}
