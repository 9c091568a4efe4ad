// Stand-in for the Flutter engine's FlutterActivity: an Activity whose registrars share one
// messenger and one view registry, through which the Dart side is played (see BinaryMessenger).
package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterActivity extends Activity implements PluginRegistry {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            @Override public Activity activity() { return FlutterActivity.this; }
            @Override public Context context() { return getApplicationContext(); }
            @Override public BinaryMessenger messenger() { return messenger; }
            @Override public PlatformViewRegistry platformViewRegistry() { return platformViewRegistry; }
        };
    }

    public BinaryMessenger getMessenger() {
        return messenger;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }
}
