package com.sollario.feedapp

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * Opens the "ReaderView" channel. Nothing says what it handles, so every call answers notImplemented.
 */
class ReaderPlugIn {

    companion object {
        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), "ReaderView").setMethodCallHandler { _, result -> result.notImplemented() }
        }
    }
}
