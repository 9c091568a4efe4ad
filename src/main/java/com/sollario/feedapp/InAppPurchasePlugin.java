/*
 * Connects a Flutter method channel to a PaymentsManager so Dart code can initialize billing,
 * query products, buy, restore and list purchases. registerWith builds the channel and one plugin
 * instance, and keeps both, plus the registrar, in static fields. onMethodCall queues each
 * recognized call on a Handler. "init" has to run first, because every other entry point checks
 * that mPaymentsManager is set. Answers go back through each call's Result, while purchase and
 * restore outcomes are also pushed to Dart by invoking "purchased", "failed", "restored" and
 * "restoreComplete" on the shared channel.
 */
package com.sollario.feedapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.sollario.feedapp.payments.PaymentsManager;
import com.sollario.feedapp.payments.SKUHolder;
import com.sollario.feedapp.utilities.FlutterConsts;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.utilities.Listeners;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/** InAppPurchase */
public class InAppPurchasePlugin implements MethodCallHandler {

  /**
   * Must match the channel name the Dart side opens, or calls never reach this handler.
   */
  private static final String CHANNEL_NAME = "IAP";
  private static final String TAG = InAppPurchasePlugin.class.getSimpleName();

  Context ctx;
  /**
   * Static so the purchase and restore helpers can push events to Dart; it is replaced on each
   * registerWith call.
   */
  public static MethodChannel channel;
  /**
   * Kept so purchases and the restore intent can use the registrar's current activity.
   */
  private static PluginRegistry.Registrar mRegistrar;
  /**
   * Handler() with no looper argument binds to the looper of the thread that runs the constructor.
   */
  private Handler mHandler;

  /**
   * Null until "init" runs; the product, purchase and listing paths answer with an error while it
   * is null.
   */
  protected PaymentsManager mPaymentsManager;
  /**
   * Set by registerWith; getInstance returns null before registration.
   */
  public static InAppPurchasePlugin inAppPurchasePlugin;

  /**
   * Returns the instance from the most recent registerWith call.
   */
  public static InAppPurchasePlugin getInstance(){
    return inAppPurchasePlugin;
  }


  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // The handler is attached only after the registrar is stored, because calls dispatched through
    // the instance read mRegistrar.
    channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
    mRegistrar = registrar;
    InAppPurchasePlugin instance = new InAppPurchasePlugin(registrar.context());
    channel.setMethodCallHandler(instance);
    inAppPurchasePlugin = instance;
  }


  /**
   * Private, so instances only come from registerWith.
   */
  private InAppPurchasePlugin(Context ctx) {
    this.ctx = ctx;
    mHandler = new Handler();
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    try {
      switch (call.method) {
        case "init": {
          mHandler.post(() -> initPayments(result,call));
          break;
        }
        case "productInfo": {
          mHandler.post(()->getProductInfo(result, call));
          break;
        }
        case "purchaseProduct": {
          mHandler.post(()->purchaseProduct(result, call));
          break;
        }
        case "restorePurchases": {
          mHandler.post(()->restorePurchases(result, call));
          break;
        }
        case "returnAllPurchases": {
          mHandler.post(()->returnAllPurchases(result, call));
          break;
        }
      }
    } catch (Exception e) {
      result.error("IOException encountered", call.method, e);
    }
  }

  /**
   * Assigns mPaymentsManager before init finishes, so later calls pass the null check even if init
   * fails. Both complete and failed reply with an empty list, so Dart sees the same answer either
   * way and failure is only logged.
   */
  private void initPayments(final Result result, final MethodCall call) {
    try {
      mPaymentsManager = new PaymentsManager();
      mPaymentsManager.init(ctx, new Listeners.CompleteFailedListener() {
        @Override public void complete(){
          try{
            // Posting makes the reply run on the handler's thread, whatever thread the listener is
            // called on.
            mHandler.post(()->{
              ArrayList<Map<String, Object>> skuDeatils = new ArrayList<>();
              result.success(skuDeatils);
            });
          }catch(Exception e){e.printStackTrace();}
        }
        @Override public void failed(){
          Log.w(TAG, "Failed to init payments");
            try{
              mHandler.post(()->{
                ArrayList<Map<String, Object>> skuDeatils = new ArrayList<>();
                result.success(skuDeatils);
              });
            }catch(Exception e){e.printStackTrace();}
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      result.error("Error", "Failed to init payments", null);
    }
  }

  /**
   * Expects "products" as a JSON array string, for example "[\"a\",\"b\"]", which yields the ids a
   * and b. These are verified, then one map per match is returned.
   */
  private void getProductInfo(final Result result, final MethodCall call) {
    try{
      if (mPaymentsManager != null) {
        if (call.hasArgument("products")) {
          Object object = call.argument("products");
          if (object instanceof String) {
            try {
              JSONArray jsonArray = new JSONArray((String) object);
              int count = jsonArray.length();
              // An empty array such as "[]" skips this branch, and nothing is sent back on result.
              if (count > 0) {
                final ArrayList<String> productIds = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                  // optString turns each element into text, so a number element 5 becomes "5".
                  productIds.add(jsonArray.optString(i));
                }
                productIds.trimToSize();//set max size of array to actual size
                Log.w(TAG, "Init payments success");
                mPaymentsManager.verifyInAppPurchases(productIds, new Listeners.CompleteFailedListener() {
                    @Override public void complete(){
                      Log.w(TAG, "Verified payments");
                      try{
                      Collection<SKUHolder> products =  mPaymentsManager.getProducts();
                      ArrayList<Map<String, Object>> skuDeatils = new ArrayList<>();
                        // Looping over requested ids first keeps the reply in request order. For
                        // ["b","a"], b's entry comes before a's. Ids with no matching product are
                        // dropped.
                        for(String productID : productIds){
                          for(SKUHolder product : products){
                            if(product.sku.equals(productID)){
                              HashMap<String, Object> productInfo = new HashMap<String, Object>();
                              productInfo.put("localizedTitle", product.title);
                              productInfo.put("localizedDescription", product.description);
                              productInfo.put("price", product.price);
                              productInfo.put("productIdentifier", product.sku);
                              productInfo.put("productType", product.type);
                              // These two entries are fixed values, not read from the product.
                              productInfo.put("isDownloadable", true);
                              productInfo.put("contentVersion", "1");
                              skuDeatils.add(productInfo);
                            }
                          }
                        }
                      skuDeatils.trimToSize();
                      // Errors only when none of the requested ids matched a product.
                      if(skuDeatils.size() > 0){
                        result.success(skuDeatils);
                      }else {
                        result.error("Error", "No products supplied", null);
                      }
                      }catch(Exception e){e.printStackTrace();}
                    }
                    @Override public void failed(){
                      Log.w(TAG, "Failed to verify payments");
                        result.error("Error", "Failed to verify payments", null);
                      }
                });
              }
            }catch(Exception e){
              // A string that is not valid JSON lands here and gets the same error as a missing
              // argument.
              Log.w(TAG, "Problem with: [" + object +"]");
              e.printStackTrace();
              result.error("Error", "No products supplied",null);
            }
          }else{
            result.error("Error", "No products supplied",null);
          }
        }else{
        result.error("Error", "No products supplied",null);
      }
      }else{
      result.error("Error", "Payments not previously been Init",null);
    }
    }catch(Exception e){
      e.printStackTrace();
      result.error("Error", "Unknown error",null);
    }
  }

  /**
   * Needs a non-empty "productID" and starts the purchase on the registrar's activity. On success
   * Dart gets success(null) followed by a "purchased" event with the receipt. On failure it gets
   * an error followed by a "failed" event.
   */
  private void purchaseProduct(final Result result, final MethodCall call) {
    try{
      if (mPaymentsManager != null) {
        if (call.hasArgument("productID")) {
          final String productID = call.argument("productID");
          if (! TextUtils.isEmpty(productID)) {
            mPaymentsManager.purchaseItem(mRegistrar.activity(), productID, new PS_Misc.PurchaseListener() {
              @Override
              public void onPurchaseSuccess(PS_PurchaseReceipt psPurchaseReceipt) {
                try{
                  Log.w("IapDebug","Payment successful");
                  // The Result is answered before the event is sent, so Dart sees the call finish
                  // first.
                  result.success(null);
                  purchaseSuccessful(psPurchaseReceipt,"purchased");
                }catch(Exception e){e.printStackTrace();}
              }

              @Override
              public void onPurchaseFail() {
                try{
                  result.error("Error", "Purchase Failed",null);
                  purchaseFailed(productID);
                }catch(Exception e){e.printStackTrace();}
              }
            });
          } else {
            result.error("Error", "No product ID specified", null);
          }
        }else{
          result.error("Error", "No product ID specified", null);
        }
      }else{
        result.error("Error", "Payments not previously been Init",null);
      }
    }catch(Exception e){
      e.printStackTrace();
      result.error("Error", "Unknown error",null);
    }
  }

  /**
   * Sends a map holding only productID through the "failed" channel method; it does nothing if the
   * channel is null.
   */
  private void purchaseFailed(String productID){
    try{
    if(channel!=null) {
      HashMap<String, Object> productInfo = new HashMap<String, Object>();
      productInfo.put("productID", productID);
      channel.invokeMethod("failed", productInfo);
    }
    }catch(Exception e){e.printStackTrace();}
  }

  /**
   * Builds productID, purchaseToken and expiryDate from the receipt. flutterCallBack picks the
   * Dart method, either "purchased" or "restored".
   */
  private void purchaseSuccessful(PS_PurchaseReceipt psPurchaseReceipt, String flutterCallBack){
    try{
      if(channel!=null) {
        String productID = psPurchaseReceipt.productId;
        String rawPurchaseToken = psPurchaseReceipt.token;

        HashMap<String, Object> productInfo = new HashMap<String, Object>();
        productInfo.put("productID", productID);
        productInfo.put("purchaseToken", rawPurchaseToken);
        // The expiry value from PaymentsManager is sent as decimal text instead of a number.
        productInfo.put("expiryDate", Long.toString(mPaymentsManager.getExpiryDate(productID)));
        channel.invokeMethod(flutterCallBack, productInfo);
      }
    }catch(Exception e){e.printStackTrace();}
  }

  /**
   * Opens the Play Store subscriptions page with ACTION_VIEW. It is started for result with
   * SUBSCRIPTION_RESTORE so the activity can tell this request apart. Result is answered only if
   * launching throws.
   */
  private void restorePurchases(final Result result, final MethodCall call) {
    try{
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
        mRegistrar.activity().startActivityForResult(browserIntent, FlutterConsts.InAppPurchase.SUBSCRIPTION_RESTORE);
    }catch(Exception e){
      e.printStackTrace();
      result.error("Error", "Unknown error",null);
    }
  }

  /**
   * Public and not called in this class. If mPaymentsManager is null, nothing is sent, not even
   * "restoreComplete". On failure or exception, Dart gets "restoreComplete" with no "restored"
   * events.
   */
  public void checkRestorePurchases(){
    try{
    if(mPaymentsManager!=null){
      mPaymentsManager.restorePurchases(mRegistrar.activity(), new Listeners.CompleteFailedListener() {
        @Override public void complete(){
          restorePurchasesSuccessful();
        }
        @Override public void failed(){
          if(channel!=null) {
            channel.invokeMethod("restoreComplete", null);
          }
        }
      });
    }
    }catch(Exception e){
      e.printStackTrace();
      if(channel!=null) {
        channel.invokeMethod("restoreComplete", null);
      }
    }
  }

  /**
   * Sends one "restored" event per receipt, then "restoreComplete" once, including when the list
   * is empty or null.
   */
  private void restorePurchasesSuccessful(){
    try{
      if (mPaymentsManager != null) {
        ArrayList<PS_PurchaseReceipt> purchases = mPaymentsManager.getPurchases();
        if(purchases!=null && purchases.size() > 0){
          for(PS_PurchaseReceipt psPurchaseReceipt : purchases){
            purchaseSuccessful(psPurchaseReceipt,"restored");
          }
        }
      }
      if(channel!=null) {
        channel.invokeMethod("restoreComplete", null);
      }
    }catch(Exception e){e.printStackTrace();}
  }

  /**
   * Verifies the ids from getPurchaseIDs, then returns one map for every product in getProducts,
   * not just the purchased ones. Each map adds a purchase token and expiry date to the fields
   * getProductInfo sends.
   */
  private void returnAllPurchases(final Result result, final MethodCall call) {
    try {
      if (mPaymentsManager != null) {
        ArrayList<String> productIds = mPaymentsManager.getPurchaseIDs();
        if(productIds !=null && productIds.size() > 0) {
          mPaymentsManager.verifyInAppPurchases(productIds, new Listeners.CompleteFailedListener() {
            @Override public void complete(){
              Log.w(TAG, "Verified purchased products");
              try{
                Collection<SKUHolder> products =  mPaymentsManager.getProducts();
                ArrayList<PS_PurchaseReceipt> psPurchaseReceipts = mPaymentsManager.getPurchases();
                ArrayList<Map<String, Object>> skuDeatils = new ArrayList<>();

                for(SKUHolder sKUHolder : products){
                  // Products with no matching receipt keep this empty token.
                  String rawPurchaseToken = "";
                  HashMap<String, Object> productInfo = new HashMap<String, Object>();
                  String productID = sKUHolder.sku;
                  for(PS_PurchaseReceipt psPurchaseReceipt : psPurchaseReceipts){
                    // If several receipts share a productId, the last one in the list supplies the
                    // token.
                    if(psPurchaseReceipt.productId.equals(productID)) {
                      rawPurchaseToken = psPurchaseReceipt.token;
                    }
                  }

                  productInfo.put("localizedTitle", sKUHolder.title);
                  productInfo.put("localizedDescription",sKUHolder.description);
                  productInfo.put("price", sKUHolder.price);
                  productInfo.put("productIdentifier", productID);
                  productInfo.put("purchaseToken", rawPurchaseToken);
                  productInfo.put("productType", sKUHolder.type);
                  productInfo.put("isDownloadable", true);
                  productInfo.put("contentVersion", "1");
                  productInfo.put("expiryDate", Long.toString(mPaymentsManager.getExpiryDate(productID)));
                  skuDeatils.add(productInfo);
                }

                skuDeatils.trimToSize();
                // Errors when getProducts returns no products after verification.
                if(skuDeatils.size() > 0){
                  result.success(skuDeatils);
                }else {
                  result.error("Error", "No products supplied", null);
                }
              }catch(Exception e){e.printStackTrace();}
            }
            @Override public void failed(){
              Log.w(TAG, "Failed to verify purchased products");
              // Verification failure is reported as an error rather than an empty list.
              result.error("Error", "Failed to verify purchased products", null);
            }
          });
        }else{
          result.error("Error", "No products supplied",null);
        }
      }else{
        result.error("Error", "Payments not configured",null);
      }
    }catch(Exception e){
      e.printStackTrace();
      result.error("Error", "Unknown error",null);
    }
  }
}
