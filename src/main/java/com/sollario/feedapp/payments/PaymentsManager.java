/*
 * Wraps the subscription library for the app. init sets up billing, and the other methods start,
 * restore or verify purchases and read products, expiry dates and owned purchases. The payments
 * helper is static, so it and its billing manager are shared by every PaymentsManager. The
 * products helper belongs to each instance and exists only once init has reached completion on
 * that instance. Purchases are routed by billing manager type: with the Google manager the SKU's
 * type picks the flow, and with any other manager it is treated as Amazon and its product list
 * picks. Most failures are caught, logged and reported through the listener's fail method or a
 * null or zero return.
 */
package com.sollario.feedapp.payments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.utilities.Listeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class PaymentsManager {

    /**
     * Static, so billing is initialized once per process. It is assigned before initializePayments
     * reports back, so any later init call takes the else branch.
     */
    private static PaymentsHelper mPaymentsHelper;
    /**
     * Built from the billing manager once payments are ready. Methods that use it directly throw
     * before then, and their catch blocks turn that into a failure or a null.
     */
    private ProductsHelper mProductsHelper;

    public void init(Context context, final Listeners.CompleteFailedListener listener) {
        try {

            if (mPaymentsHelper == null) {
                mPaymentsHelper = new InAppPaymentsHelper(context);
                mPaymentsHelper.initializePayments(context, new com.sollario.subscriptionservice.subscription.component.Listeners.PaymentsListener() {
                    @Override
                    public void paymentsReady() {
                        // The products helper is built only here, after the library reports ready,
                        // because it needs the billing manager.
                        mProductsHelper = new ProductsHelper(mPaymentsHelper.mSubscriptionManager.getBillingManager());
                        listener.complete();
                    }

                    @Override
                    public void paymentsFailed() {
                        listener.failed();
                    }
                });
            } else {
                // Another instance can reach this branch after the shared helper exists, so it
                // builds its own products helper from the shared billing manager.
                if(mProductsHelper == null){
                    mProductsHelper = new ProductsHelper(mPaymentsHelper.mSubscriptionManager.getBillingManager());
                }
                listener.complete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }
    }

    public void verifyInAppPurchases(ArrayList<String> subIds, final Listeners.CompleteFailedListener callback) {
        try {
            mProductsHelper.verifyProducts(subIds, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.failed();
        }
    }

    public void purchaseItem(final Activity activity, final String tag, final PS_Misc.PurchaseListener listener) {

        try {

            // A null or empty tag fails at once, without touching billing.
            if (!TextUtils.isEmpty(tag)) {
                ArrayList<String> listPurchaseTags = new ArrayList<>(Collections.singleton(tag));
                PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
                if (billingManager instanceof PS_GoogleBillingManager) {
                    SkuDetails skuDetail = ((PS_GoogleBillingManager) billingManager).getGooglePurchaseHelper().getSkuDetails(tag);
                    if (skuDetail != null) {
                        // Google reports the SKU type as a string. A case-insensitive match on
                        // "subs" picks the subscription flow; any other type picks the one-time
                        // flow.
                        boolean isSubscription = "subs".equalsIgnoreCase(skuDetail.getType());
                        if (isSubscription)
                            purchaseSubscription(activity, tag, listener);
                        else {
                                purchaseNonSubscription(activity, tag, listener);
                        }
                    } else {
                        listener.onPurchaseFail();
                    }
                } else {
                    ((PS_AmazonBillingManager) billingManager).getSkuProductList(listPurchaseTags, productMap -> {
                        try {
                            // Products arrive in the Amazon callback; the first one whose SKU
                            // matches the tag, ignoring case, picks between the subscription and
                            // one-time flows.
                            for (Product product : productMap.values()) {
                                if (tag.equalsIgnoreCase(product.getSku())) {
                                    if (product.getProductType() == ProductType.SUBSCRIPTION)
                                        purchaseSubscription(activity, tag, listener);
                                    else
                                        purchaseNonSubscription(activity, tag, listener);
                                    return;
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
            } else {
                listener.onPurchaseFail();
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onPurchaseFail();
        }
    }

    private void purchaseSubscription(final Activity activity, final String tag, final PS_Misc.PurchaseListener listener) {
        try {
            // Passes the library's success receipt and failure straight through to the caller's
            // listener.
            mPaymentsHelper.doSubscriptionPurchase(activity, tag, "", new PS_Misc.PurchaseListener() {
                @Override
                public void onPurchaseSuccess(PS_PurchaseReceipt receipt) {
                    listener.onPurchaseSuccess(receipt);
                }

                @Override
                public void onPurchaseFail() {
                    listener.onPurchaseFail();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onPurchaseFail();
        }
    }

    private void purchaseNonSubscription(final Activity activity, final String tag, final PS_Misc.PurchaseListener listener) {
        try {
            // Maps the library's payment response callback onto the caller's PurchaseListener;
            // only the receipt from onSuccess is passed on.
            mPaymentsHelper.doSinglePurchase(activity, tag, -1, false, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse() {
                @Override
                public void onSuccess(Object o, int i, PS_PurchaseReceipt purchaseReceipt) {
                    listener.onPurchaseSuccess(purchaseReceipt);
                }

                @Override
                public void onFailure() {
                    listener.onPurchaseFail();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onPurchaseFail();
        }
    }

    public void restorePurchases(Activity activity, final Listeners.CompleteFailedListener listener) {
        try {
            // Restore runs only once this instance has a products helper.
            if (mProductsHelper != null)
                mProductsHelper.verifyPurchases(activity, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.failed();
        }
    }

    public Collection<SKUHolder> getProducts() {
        try {
            // Returns the values of the products helper's map. When there is no products helper,
            // the call throws and null is returned.
            return mProductsHelper.mProductMap.values();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public long getExpiryDate(String inAppID) {
        try {
            PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
            // Expiry is read only from the Google manager; any other manager, or any failure,
            // gives 0.
            if (billingManager instanceof PS_GoogleBillingManager) {
                return ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getExpiryDate(inAppID);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public ArrayList<PS_PurchaseReceipt> getPurchases() {

        try {
            PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
            if (billingManager instanceof PS_GoogleBillingManager) {
                // The purchases map is keyed by product id and then by purchase token.
                HashMap<String, HashMap<String,Purchase>> productMap = ((PS_GoogleBillingManager)billingManager).getGooglePurchaseHelper().getPurchases();
                if (productMap != null) {
                    ArrayList<String> productIds = new ArrayList<>(productMap.keySet());
                    HashMap<String,Purchase> purchaseMap;
                    ArrayList<PS_PurchaseReceipt> receiptList = new ArrayList<>();
                    PS_PurchaseReceipt receipt;
                    for (String productId : productIds) {
                        purchaseMap = productMap.get(productId);
                        if (purchaseMap != null) {
                            Set<String> purchaseTokens = purchaseMap.keySet();
                            for (String token : purchaseTokens) {
                                Purchase purchase = purchaseMap.get(token);
                                // Purchases lacking a token or SKU are skipped. Every receipt
                                // added here has a token, so canAdd keeps at most one receipt per
                                // product id.
                                if (!TextUtils.isEmpty(purchase.getPurchaseToken()) && !TextUtils.isEmpty(purchase.getSku())) {
                                    receipt = new PS_PurchaseReceipt();
                                    receipt.productId = purchase.getSku();
                                    receipt.token = purchase.getPurchaseToken();
                                    if (canAdd(receipt, receiptList))
                                        receiptList.add(receipt);
                                }
                            }
                        }
                    }
                    // An empty result comes back as null, the same as for a non-Google manager or
                    // a failure.
                    if (receiptList.size() > 0)
                        return receiptList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when the list already holds a receipt for the same product id with a non-empty
     * token. Otherwise it returns true; if same-product receipts without a token were found, the
     * last of them is removed first, so the caller's add replaces it. Example: with [A, no token]
     * and a new A with token t1, index 0 is removed and true returned, giving [A t1]; a later A
     * with t2 then returns false. Errors are logged and treated as true.
     */
    protected boolean canAdd(PS_PurchaseReceipt receipt, ArrayList<PS_PurchaseReceipt> receipts) {
        try {
            if (receipts.size() > 0) {
                int token_not_found_index = -1;
                int len = receipts.size();
                PS_PurchaseReceipt ps_purchaseReceipt;
                for (int i = 0; i < len; i++) {
                    ps_purchaseReceipt = receipts.get(i);
                    if (ps_purchaseReceipt.productId.equals(receipt.productId)) {
                        if (!TextUtils.isEmpty(ps_purchaseReceipt.token))
                            return false;
                        token_not_found_index = i;
                    }
                }
                if (token_not_found_index != -1) {
                    receipts.remove(token_not_found_index);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the product ids in the Google manager's purchases map, or null for any other
     * manager, a missing map or a failure.
     */
    public ArrayList<String> getPurchaseIDs() {

        try {
            PS_BillingManager billingManager = mPaymentsHelper.mSubscriptionManager.getBillingManager();
            if (billingManager instanceof PS_GoogleBillingManager) {
                HashMap<String, HashMap<String,Purchase>> productMap = ((PS_GoogleBillingManager) billingManager).getGooglePurchaseHelper().getPurchases();
                if (productMap != null) {
                    return new ArrayList<>(productMap.keySet());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
