/*
 * Stand-in for the Flutter embedding's DartExecutor. No Dart VM runs: the Dart side is whoever calls
 * dispatch (the start's driver, a test), and the app's calls to Dart reach the listener that it sets;
 * calls sent before a listener is set wait for it, as Flutter's channel buffers hold them for Dart.
 */
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    /** The Dart side's view of calls that the app sends on a channel. */
    public interface DartListener {
        void onCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;
    private final List<Object[]> buffered = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        if (dartListener != null) dartListener.onCall(channel, call, reply);
        else buffered.add(new Object[]{channel, call, reply});
    }

    public void setDartListener(DartListener listener) {
        dartListener = listener;
        for (Object[] m : buffered) send((String) m[0], (MethodCall) m[1], (MethodChannel.Result) m[2]);
        buffered.clear();
    }

    /** A Dart call on a channel; a channel without a handler answers notImplemented, as Flutter does. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
