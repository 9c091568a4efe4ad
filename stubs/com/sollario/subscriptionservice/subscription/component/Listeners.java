// Stand-in for the subscription service's Listeners: its callback interfaces.
package com.sollario.subscriptionservice.subscription.component;

import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

public class Listeners {

    public interface PaymentsListener {
        void paymentsReady();

        void paymentsFailed();
    }

    public interface Listener_PaymentResponse {
        void onSuccess(Object o, int i, PS_PurchaseReceipt purchaseReceipt);

        void onFailure();
    }
}
