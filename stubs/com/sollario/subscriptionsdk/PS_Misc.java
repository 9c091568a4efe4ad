// Stand-in for the subscription SDK's PS_Misc: its callback interfaces.
package com.sollario.subscriptionsdk;

import com.android.billingclient.api.SkuDetails;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;

import java.util.List;

public class PS_Misc {

    public interface PurchaseListener {
        void onPurchaseSuccess(PS_PurchaseReceipt receipt);

        void onPurchaseFail();
    }

    public interface SkuDetailsListener {
        void onSkuDetails(List<SkuDetails> skuDetailsList);

        void onFail();
    }

    public interface ResultListener {
        void onSuccess();

        void onFail();
    }
}
