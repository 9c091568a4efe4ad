// Stand-in for the firebase_messaging plugin's service: it keeps the callback that its background
// engine would call to register plugins; no messaging runs here.
package io.flutter.plugins.firebasemessaging;

import io.flutter.plugin.common.PluginRegistry;

public class FlutterFirebaseMessagingService {
    private static PluginRegistry.PluginRegistrantCallback pluginRegistrantCallback;

    public static void setPluginRegistrant(PluginRegistry.PluginRegistrantCallback callback) {
        pluginRegistrantCallback = callback;
    }
}
