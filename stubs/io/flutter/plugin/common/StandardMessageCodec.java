/* Stand-in for the Flutter embedding's StandardMessageCodec; in process, messages are not encoded. */
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
