// Stand-in for the subscription service's PaymentsHelper. It answers unpaid: setup reports ready
// without checking the public key, and every purchase fails.
package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.content.Context;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.PS_SubscriptionManager;
import com.sollario.subscriptionservice.subscription.component.Listeners;

public abstract class PaymentsHelper {
    public PS_SubscriptionManager mSubscriptionManager = new PS_SubscriptionManager();

    public PaymentsHelper(Context context) {
    }

    protected abstract String getPublicKey();

    public void initializePayments(Context context, Listeners.PaymentsListener listener) {
        listener.paymentsReady();
    }

    public void doSubscriptionPurchase(Activity activity, String sku, String s, PS_Misc.PurchaseListener listener) {
        listener.onPurchaseFail();
    }

    public void doSinglePurchase(Activity activity, String sku, int i, boolean b, Listeners.Listener_PaymentResponse listener) {
        listener.onFailure();
    }
}
