package com.sollario.feedapp

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Opens the "Amember" channel. Nothing says what it handles, so every call answers notImplemented.
 */
class AmemberServicePlugin {

    companion object {
        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), "Amember").setMethodCallHandler { _, result -> result.notImplemented() }
        }
    }
}
