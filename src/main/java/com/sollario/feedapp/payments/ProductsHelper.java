package com.sollario.feedapp.payments;

import android.app.Activity;

import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Asks the billing manager for product details and owned purchases. Verified products are kept
 * in mProductMap by SKU, in the order they were first returned, across calls.
 */
public class ProductsHelper {

    public LinkedHashMap<String, SKUHolder> mProductMap = new LinkedHashMap<>();
    private PS_BillingManager mBillingManager;

    public ProductsHelper(PS_BillingManager billingManager) {
        mBillingManager = billingManager;
    }

    /**
     * Google answers SkuDetails, Amazon a map of SKU to Product; either way the products the
     * store knows are added to mProductMap. A store error is reported through failed().
     */
    public void verifyProducts(ArrayList<String> ids, final Listeners.CompleteFailedListener listener) {
        if (mBillingManager instanceof PS_GoogleBillingManager) {
            ((PS_GoogleBillingManager) mBillingManager).getGooglePurchaseHelper().querySkuDetails(ids, new PS_Misc.SkuDetailsListener() {
                @Override
                public void onSkuDetails(List<SkuDetails> skuDetailsList) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        addProduct(skuDetails.getSku(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice(), skuDetails.getType());
                    }
                    listener.complete();
                }

                @Override
                public void onFail() {
                    listener.failed();
                }
            });
        } else {
            ((PS_AmazonBillingManager) mBillingManager).getSkuProductList(ids, productMap -> {
                // A null map is the store's error answer.
                if (productMap == null) {
                    listener.failed();
                    return;
                }
                for (Product product : productMap.values()) {
                    addProduct(product.getSku(), product.getTitle(), product.getDescription(), product.getPrice(), product.getProductType().toString());
                }
                listener.complete();
            });
        }
    }

    /**
     * Has the billing manager reload the owned purchases, which PaymentsManager then reads.
     */
    public void verifyPurchases(Activity activity, final Listeners.CompleteFailedListener listener) {
        mBillingManager.refreshPurchases(activity, new PS_Misc.ResultListener() {
            @Override
            public void onSuccess() {
                listener.complete();
            }

            @Override
            public void onFail() {
                listener.failed();
            }
        });
    }

    private void addProduct(String sku, String title, String description, String price, String type) {
        SKUHolder skuHolder = new SKUHolder();
        skuHolder.sku = sku;
        skuHolder.title = title;
        skuHolder.description = description;
        skuHolder.price = price;
        skuHolder.type = type;
        mProductMap.put(sku, skuHolder);
    }
}
