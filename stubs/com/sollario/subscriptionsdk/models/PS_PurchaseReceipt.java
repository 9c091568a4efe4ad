// Stand-in for the subscription SDK's purchase receipt.
package com.sollario.subscriptionsdk.models;

public class PS_PurchaseReceipt {
    public String productId;
    public String token;
}
