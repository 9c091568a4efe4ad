// Stand-in for the subscription SDK's billing manager, the base of its Google and Amazon managers.
package com.sollario.subscriptionsdk;

import android.app.Activity;

public abstract class PS_BillingManager {

    /**
     * Reloads the owned purchases from the store. The stand-in's purchases are read straight from
     * StandInStore, so there is nothing to load.
     */
    public void refreshPurchases(Activity activity, PS_Misc.ResultListener listener) {
        listener.onSuccess();
    }
}
