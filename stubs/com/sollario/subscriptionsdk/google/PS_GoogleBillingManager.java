// Stand-in for the subscription SDK's Google Play billing manager.
package com.sollario.subscriptionsdk.google;

import android.app.Activity;

import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;

public class PS_GoogleBillingManager extends PS_BillingManager {
    private final PS_GooglePurchaseHelper googlePurchaseHelper = new PS_GooglePurchaseHelper();

    public PS_GooglePurchaseHelper getGooglePurchaseHelper() {
        return googlePurchaseHelper;
    }

    /** The stand-in's purchases are read straight from StandInStore, so there is nothing to load. */
    @Override
    public void refreshPurchases(Activity activity, PS_Misc.ResultListener listener) {
        listener.onSuccess();
    }
}
