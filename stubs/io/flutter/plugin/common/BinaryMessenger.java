/*
 * Stand-in for the Flutter embedding's BinaryMessenger (the engine is not rebuilt here). Channels meet
 * in process: a message is a MethodCall object and its reply is a MethodChannel.Result.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the app's handler of the calls that Dart sends on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends the app's call to the Dart side; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
