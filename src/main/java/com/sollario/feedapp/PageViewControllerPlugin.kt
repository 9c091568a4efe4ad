/*
 * Connects Flutter to native views. A method channel named WebChannel answers loadweb by starting
 * the webview activity with the given url as an extra, and answers any other method as not
 * implemented. PageViewControllerFactory is registered to build platform views of type
 * PageViewController.
 */
package com.sollario.feedapp

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class PageViewControllerPlugin {

    companion object {
        /**
         * Set on every registerWith call, so a later registration replaces the earlier channel.
         */
        var channel: MethodChannel? = null
        fun registerWith(registrar: PluginRegistry.Registrar, context: Context) {
            val messenger = registrar.messenger()
            channel = MethodChannel(messenger, "WebChannel")
            channel?.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
                override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
                    if(methodCall.method == "loadweb"){
                        val webIntent = Intent(context,webview::class.java)
                        webIntent.putExtra("url",methodCall.argument<String>("url"))
                        ContextCompat.startActivity(context,webIntent,null)
                        // The reply is sent right after the launch, not when the started activity
                        // finishes.
                        result.success(null)
                    } else {
                        result.notImplemented()
                    }
                }
            })
            val platformViewRegistry = registrar.platformViewRegistry()
            platformViewRegistry.registerViewFactory("PageViewController", PageViewControllerFactory(messenger,registrar))
        }
    }
}
