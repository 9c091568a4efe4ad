/*
 * Two direct tests of PaymentsManager. canAdd is checked against a caller-owned receipt list.
 * getPurchases is checked against purchases added to the static StandInStore after init.
 */
package com.sollario.feedapp.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sollario.subscriptionsdk.StandInStore;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.utilities.Listeners;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsManagerTest {

    /**
     * Only the product id and token are set; the receipt's other fields stay at their defaults.
     */
    private static PS_PurchaseReceipt receipt(String productId, String token) {
        PS_PurchaseReceipt receipt = new PS_PurchaseReceipt();
        receipt.productId = productId;
        receipt.token = token;
        return receipt;
    }

    @Test
    public void canAddReplacesTokenlessReceiptOfSameProductOnly() {
        PS_PurchaseReceipt b = receipt("B", "t1");
        ArrayList<PS_PurchaseReceipt> receipts = new ArrayList<>(Arrays.asList(receipt("A", ""), b));
        // A receipt for "A" with a token replaces the tokenless "A" receipt: canAdd answers true
        // and removes the old one. It does not add the new one, so the list holds only b.
        assertTrue(new PaymentsManager().canAdd(receipt("A", "t2"), receipts));
        assertEquals(Collections.singletonList(b), receipts);
        // "B" already has a token ("t1"), so "t3" is refused and the list is left as it was.
        assertFalse(new PaymentsManager().canAdd(receipt("B", "t3"), receipts));
        assertEquals(Collections.singletonList(b), receipts);
    }

    @Test
    public void getPurchasesSkipsPurchasesWithoutTokenOrSku() {
        // Clears purchases that earlier tests left in the static store.
        StandInStore.clear();
        PaymentsManager manager = new PaymentsManager();
        // init is done with a listener that ignores both outcomes, before getPurchases is called.
        manager.init(RuntimeEnvironment.getApplication(), new Listeners.CompleteFailedListener() {
            @Override public void complete() {}
            @Override public void failed() {}
        });
        StandInStore.addPurchase("A", "", 1L);
        StandInStore.addPurchase("", "t0", 1L);
        // A purchase with an empty token and one with an empty sku are both skipped. With nothing
        // left the answer is null, not an empty list.
        assertNull(manager.getPurchases());

        StandInStore.addPurchase("A", "t1", 1L);
        List<PS_PurchaseReceipt> receipts = manager.getPurchases();
        // Only the purchase that has both a sku and a token comes back.
        assertEquals(1, receipts.size());
        assertEquals("A", receipts.get(0).productId);
        assertEquals("t1", receipts.get(0).token);
    }
}
