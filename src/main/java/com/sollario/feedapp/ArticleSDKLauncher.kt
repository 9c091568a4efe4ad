/*
 * Registers the "ArticleSDK" method channel and answers "openArticles" by storing the call's
 * string map in ExtendedDataHolder under "data" and then starting WebViewFull from the registrar's
 * activity. The map has to be stored before startActivity so that the new screen can find it. The
 * static channel stays set, so WebViewFull can later call back to Dart over it.
 */
package com.sollario.feedapp

import android.content.Intent

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class ArticleSDKLauncher {

    companion object {
        /**
         * Read by WebViewFull to talk to the Flutter side; each registerWith call replaces it.
         */
        var channel: MethodChannel? = null
        fun registerWith(registrar: PluginRegistry.Registrar) {
            channel = MethodChannel(registrar.messenger(), "ArticleSDK")
            channel?.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
                override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
                    // The map of strings is handed to WebViewFull through ExtendedDataHolder.
                    if (methodCall.method == "openArticles") {
                        @Suppress("UNCHECKED_CAST")
                        val data = HashMap(methodCall.arguments as Map<String, String>)
                        ExtendedDataHolder.getInstance().putExtra("data", data)
                        val activity = registrar.activity()
                        activity.startActivity(Intent(activity, WebViewFull::class.java))
                        // Replies as soon as the start has been asked for, not once the screen is
                        // showing.
                        result.success(null)
                    } else {
                        result.notImplemented()
                    }
                }
            })
        }
    }
}
