// Stand-in for Flutter's MessageCodec; messages stay Java objects in the in-memory messenger.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
