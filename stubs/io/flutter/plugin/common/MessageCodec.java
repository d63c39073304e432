/* Stand-in for the Flutter embedding's MessageCodec; in process, messages are not encoded. */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
