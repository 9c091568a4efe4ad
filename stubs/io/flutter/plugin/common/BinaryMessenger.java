// Stand-in for the Flutter engine's BinaryMessenger. It plays the Dart side, synchronously on the
// calling thread: the platform's handlers are kept by channel name and called by callPlatform;
// invokeMethod reaches the Dart handler set for that channel with setDartHandler.
package io.flutter.plugin.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new LinkedHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new LinkedHashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        platformHandlers.put(channel, handler);
    }

    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), result != null ? result : NO_REPLY);
        } else if (result != null) {
            result.notImplemented();
        }
    }

    /** The channel names that the platform side has registered handlers for. */
    public Set<String> getChannels() {
        return platformHandlers.keySet();
    }

    /** The Dart side calls the platform's handler of the channel. */
    public void callPlatform(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Sets the Dart side's handler for the platform's invokeMethod calls on the channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override public void success(Object result) {}
        @Override public void error(String errorCode, String errorMessage, Object errorDetails) {}
        @Override public void notImplemented() {}
    };
}
