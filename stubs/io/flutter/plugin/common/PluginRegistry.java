// Stand-in for the Flutter engine's PluginRegistry.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
    Registrar registrarFor(String pluginKey);

    /**
     * Flutter's Registrar also has textures(), view() and listeners.
     */
    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        PlatformViewRegistry platformViewRegistry();
    }

    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
