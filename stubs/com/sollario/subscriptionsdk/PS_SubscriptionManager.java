// Stand-in for the subscription SDK's subscription manager: it hands out the Google billing
// manager, or the Amazon one when a test has called StandInStore.useAmazon(true).
package com.sollario.subscriptionsdk;

import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;

public class PS_SubscriptionManager {
    private final PS_GoogleBillingManager googleBillingManager = new PS_GoogleBillingManager();
    private final PS_AmazonBillingManager amazonBillingManager = new PS_AmazonBillingManager();

    public PS_BillingManager getBillingManager() {
        if (StandInStore.amazon)
            return amazonBillingManager;
        return googleBillingManager;
    }
}
