/*
 * Holds the Google Play public key string that InAppPaymentsHelper returns to the payments
 * library.
 */
package com.sollario.feedapp.payments;

public class GoogleApiKey {

	public static final String API_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
}
