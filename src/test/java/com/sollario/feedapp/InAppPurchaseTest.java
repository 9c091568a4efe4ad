/*
 * Drives the "IAP" method channel through MainActivity's messenger the way the Dart side does.
 * Before each test the static StandInStore is cleared and seeded with two products: "b" as a
 * one-off product and "a" as a subscription. The call helper sends one method, runs the main
 * looper so the reply arrives, and folds success, error and notImplemented into a single value for
 * assertEquals. A Dart handler set up in setUp records everything the app sends back into events.
 * Each test calls "init" first, because the first test shows that the other calls are refused
 * until it has run.
 */
package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sollario.subscriptionsdk.StandInStore;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "IAP" channel's jobs, called as the Dart side does, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * The error text that both productInfo and returnAllPurchases answer with when no known
     * product comes out of the request.
     */
    private static final String NO_PRODUCTS = "error: No products supplied";

    private MainActivity activity;
    /** What the app sent to the Dart side: [method, arguments] pairs. */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The store is static, so clearing it keeps products and purchases from an earlier test
        // out of this one.
        StandInStore.clear();
        // "b" is added before "a" so that the productInfo test can show the answer follows the
        // asked order, not the order the products were added.
        StandInStore.addProduct("b", "B", "About b", "$2", "inapp");
        StandInStore.addProduct("a", "A", "About a", "$1", "subs");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stands in for Dart's end of the channel: every call the app makes toward Dart lands in
        // events, and none is answered.
        activity.getMessenger().setDartHandler("IAP", (call, result) -> events.add(Arrays.asList(call.method, call.arguments)));
    }

    /** Calls the channel and answers its reply: the success value, or "error: " and the message. */
    private Object call(String method, Object arguments) {
        // An array so the anonymous Result can write to it; "no reply" remains if the channel
        // never answers.
        Object[] reply = {"no reply"};
        activity.getMessenger().callPlatform("IAP", method, arguments, new MethodChannel.Result() {
            @Override public void success(Object result) { reply[0] = result; }
            @Override public void error(String code, String message, Object details) { reply[0] = "error: " + message; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        });
        // Runs whatever the call posted to the main looper, so the reply is in place before
        // reply[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Reads the arguments as pairs, a key at each even index and its value next to it, so the
        // count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2)
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> product(String sku, Object... more) {
        // The map the channel is expected to answer for a seeded sku, matching setUp: "a" gets
        // "$1" and "subs", any other sku gets "$2" and "inapp", and the title is the sku in upper
        // case.
        Map<String, Object> map = map("localizedTitle", sku.toUpperCase(), "localizedDescription", "About " + sku,
                "price", sku.equals("a") ? "$1" : "$2", "productIdentifier", sku,
                "productType", sku.equals("a") ? "subs" : "inapp", "isDownloadable", true, "contentVersion", "1");
        // Extra pairs overwrite the defaults, so product("a", "productType", "SUBSCRIPTION")
        // replaces "subs".
        map.putAll(map(more));
        return map;
    }

    @Test
    public void initAnswersEmptyListAndIsNeededFirst() {
        // Before init, both productInfo and purchaseProduct fail with the same message.
        assertEquals("error: Payments not previously been Init", call("productInfo", map("products", "[\"a\"]")));
        assertEquals("error: Payments not previously been Init", call("purchaseProduct", map("productID", "a")));
        assertEquals(Collections.emptyList(), call("init", null));
    }

    @Test
    public void productInfoAnswersKnownProductsInAskedOrder() {
        call("init", null);
        // The unknown "zz" is dropped, and "a" comes before "b" because it was asked for first.
        assertEquals(Arrays.asList(product("a"), product("b")), call("productInfo", map("products", "[\"a\",\"b\",\"zz\"]")));
        // Only a JSON array given as text is accepted: unknown-only ids, comma text, a Java list
        // and a missing key all answer NO_PRODUCTS.
        assertEquals(NO_PRODUCTS, call("productInfo", map("products", "[\"zz\"]")));
        assertEquals(NO_PRODUCTS, call("productInfo", map("products", "a,b")));
        assertEquals(NO_PRODUCTS, call("productInfo", map("products", Arrays.asList("a"))));
        assertEquals(NO_PRODUCTS, call("productInfo", map()));
    }

    @Test
    public void purchaseProductFailsAndSendsFailed() {
        call("init", null);
        // "a" is a subscription, "b" a one-off product: both store purchases fail.
        assertEquals("error: Purchase Failed", call("purchaseProduct", map("productID", "a")));
        assertEquals("error: Purchase Failed", call("purchaseProduct", map("productID", "b")));
        // Each failed purchase is also sent to Dart as "failed" with its product ID, in the order
        // the purchases were made.
        assertEquals(Arrays.asList(Arrays.asList("failed", map("productID", "a")),
                Arrays.asList("failed", map("productID", "b"))), events);
        // A missing or empty productID is refused with its own message, and no "failed" event is
        // sent.
        assertEquals("error: No product ID specified", call("purchaseProduct", map()));
        assertEquals("error: No product ID specified", call("purchaseProduct", map("productID", "")));
    }

    @Test
    public void amazonStoreAnswersProductTypesAndFailsPurchases() {
        // In Amazon mode the product types come back as "SUBSCRIPTION" and "ENTITLED" instead of
        // "subs" and "inapp".
        StandInStore.useAmazon(true);
        call("init", null);
        assertEquals(Arrays.asList(product("a", "productType", "SUBSCRIPTION"), product("b", "productType", "ENTITLED")),
                call("productInfo", map("products", "[\"a\",\"b\"]")));
        assertEquals("error: Purchase Failed", call("purchaseProduct", map("productID", "a")));
        assertEquals("error: Purchase Failed", call("purchaseProduct", map("productID", "b")));
        assertEquals(Arrays.asList(Arrays.asList("failed", map("productID", "a")),
                Arrays.asList("failed", map("productID", "b"))), events);
    }

    @Test
    public void restorePurchasesOpensStoreThenSendsOwnedPurchases() {
        call("init", null);
        // Purchases are added after init; "zz" is not a seeded product but is still restored
        // below.
        StandInStore.addPurchase("a", "t1", 1000L);
        StandInStore.addPurchase("zz", "t2", 2000L);
        call("restorePurchases", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The restore opens the store's subscriptions page with ACTION_VIEW and waits for a result
        // under this request code.
        assertEquals(52431, started.requestCode);
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions"), started.intent.getData());
        // Nothing is sent to Dart while the store page is still open.
        assertEquals(Collections.emptyList(), events);

        // A cancelled result is enough: each owned purchase is sent as "restored", with the expiry
        // as decimal text, and then "restoreComplete" with null arguments.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(
                Arrays.asList("restored", map("productID", "a", "purchaseToken", "t1", "expiryDate", "1000")),
                Arrays.asList("restored", map("productID", "zz", "purchaseToken", "t2", "expiryDate", "2000")),
                Arrays.asList("restoreComplete", null)), events);
    }

    @Test
    public void returnAllPurchasesAnswersOwnedProducts() {
        call("init", null);
        // With no productInfo call yet, returnAllPurchases knows no products and fails.
        assertEquals(NO_PRODUCTS, call("returnAllPurchases", null));
        call("productInfo", map("products", "[\"a\",\"b\"]"));
        StandInStore.addPurchase("a", "t1", 1000L);
        // "b", known from productInfo but not owned, takes no other product's token.
        assertEquals(Arrays.asList(product("a", "purchaseToken", "t1", "expiryDate", "1000"),
                product("b", "purchaseToken", "", "expiryDate", "0")), call("returnAllPurchases", null));
    }
}
