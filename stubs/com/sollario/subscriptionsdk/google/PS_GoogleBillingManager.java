// Stand-in for the subscription SDK's Google Play billing manager.
package com.sollario.subscriptionsdk.google;

import com.sollario.subscriptionsdk.PS_BillingManager;

public class PS_GoogleBillingManager extends PS_BillingManager {
    private final PS_GooglePurchaseHelper googlePurchaseHelper = new PS_GooglePurchaseHelper();

    public PS_GooglePurchaseHelper getGooglePurchaseHelper() {
        return googlePurchaseHelper;
    }
}
