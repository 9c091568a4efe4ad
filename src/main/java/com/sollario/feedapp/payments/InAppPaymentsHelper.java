/*
 * Extends the library's payments helper only to supply the public key from GoogleApiKey through
 * getPublicKey; the constructor forwards the context unchanged.
 */
package com.sollario.feedapp.payments;

import android.content.Context;

import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;

public class InAppPaymentsHelper extends PaymentsHelper {

    public InAppPaymentsHelper(Context context) {
        super(context);
    }

    @Override
    protected String getPublicKey() {
        return GoogleApiKey.API_KEY;
    }
}
