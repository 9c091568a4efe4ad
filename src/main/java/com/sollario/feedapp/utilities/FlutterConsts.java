/*
 * Holds a fixed integer code for restoring in-app purchase subscriptions.
 */
package com.sollario.feedapp.utilities;

public class FlutterConsts {

    public class InAppPurchase{
        public static final int SUBSCRIPTION_RESTORE = 52431;
    }
}
