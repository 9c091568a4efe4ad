/*
 * Hosts the Flutter UI, registering the generated plugins first and then each app plugin under its
 * own registrar key, and when an activity returns with REQUEST_CODE_INAPP it asks the in-app
 * purchase plugin to check restorable purchases.
 */
package com.sollario.feedapp

import android.content.Intent
import android.os.Bundle

import io.flutter.app.FlutterActivity
import io.flutter.plugins.GeneratedPluginRegistrant

val REQUEST_CODE_INAPP: Int = 52431;

class MainActivity: FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        // Only this plugin gets the activity itself, which it uses as the context for starting
        // activities.
        PageViewControllerPlugin.registerWith(registrarFor("PageViewController"), this)
        ReaderPluginLauncher.registerWith(registrarFor("Reader"))
        InAppPurchasePlugin.registerWith(registrarFor("IAP"))
        ArticleSDKLauncher.registerWith(registrarFor("ArticleSDK"))
        ReaderPlugIn.registerWith(registrarFor("ReaderView"))
        ViewPagerPlugin.registerWith(registrarFor("ViewPager"))
        AmemberServicePlugin.registerWith(registrarFor("Amember"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE_INAPP){
            // Any exception from the restore check is printed rather than thrown, so returning
            // from that activity cannot crash the host.
            try {
                if(InAppPurchasePlugin.getInstance() != null){
                    InAppPurchasePlugin.getInstance().checkRestorePurchases()
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }
    }
}
