/*
 * Handles the "Reader" channel. On "openReader" it copies the metering settings into
 * UserMetering's static fields, then starts one of two reader activities with the edition GUID and
 * the page list as extras, and replies success at once. The static channel lets the reader
 * activities call back into Dart through sendEvent. That call works only after registerWith has
 * run.
 */
package com.sollario.feedapp;

import android.app.Activity;
import android.content.Intent;

import com.sollario.feedapp.activities.FlutterPopupsReaderContainerActivity;
import com.sollario.feedapp.activities.FlutterReaderContainerActivity;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.reader_sdk.activity.reader.PSReaderContainerActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the edition reader for Flutter. The reader activities send "pageChanged" and
 * "closeReader" back over the same channel.
 */
public class ReaderPluginLauncher implements MethodCallHandler {

    private static final String CHANNEL_NAME = "Reader";

    /**
     * Each registerWith replaces this channel, and sendEvent uses whichever one was set last.
     */
    public static MethodChannel channel;
    private final PluginRegistry.Registrar mRegistrar;

    /** Plugin registration. */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new ReaderPluginLauncher(registrar));
    }

    private ReaderPluginLauncher(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    public static void sendEvent(String method, Object arguments) {
        // Throws NullPointerException if registerWith has not yet set the channel.
        channel.invokeMethod(method, arguments);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "openReader": {
                openReader(call);
                // The reply goes out once startActivity has been called, not after the reader is
                // open.
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Sets up metering for the edition, then starts the popups reader when "popups" is true,
     * otherwise the plain reader.
     */
    private void openReader(MethodCall call) {
        // The metering values are stored before the reader starts, so the reader activity can read
        // them from UserMetering.
        UserMetering.hasMetering = call.argument("hasMetering");
        UserMetering.meteringEnabled = call.argument("meteringEnabled");
        UserMetering.maxPageCount = call.argument("maxPageCount");
        UserMetering.setHashMap(call.argument("meteringMap"));

        boolean popups = call.argument("popups");
        String editionGuid = call.argument("editionGuid");
        List<String> pages = call.argument("pages");

        Activity activity = mRegistrar.activity();
        Intent intent = new Intent(activity, popups
                ? FlutterPopupsReaderContainerActivity.class
                : FlutterReaderContainerActivity.class);
        intent.putExtra(PSReaderContainerActivity.EXTRA_EDITION_GUID, editionGuid);
        // The page list is copied into an ArrayList because putStringArrayListExtra accepts only
        // that type; a null "pages" argument throws here.
        intent.putStringArrayListExtra(PSReaderContainerActivity.EXTRA_PAGES, new ArrayList<>(pages));
        activity.startActivity(intent);
    }
}
