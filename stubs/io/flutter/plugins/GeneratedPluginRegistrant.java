// Stand-in for the registrant that Flutter's tool generates for pub plugins; none are used here.
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {}

    public static void registerWith(PluginRegistry registry) {
    }
}
