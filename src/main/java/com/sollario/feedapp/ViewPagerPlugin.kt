package com.sollario.feedapp

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Opens the "ViewPager" channel. Nothing says what it handles, so every call answers notImplemented.
 */
class ViewPagerPlugin {

    companion object {
        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), "ViewPager").setMethodCallHandler { _, result -> result.notImplemented() }
        }
    }
}
