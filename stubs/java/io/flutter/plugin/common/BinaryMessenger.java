// Stand-in for the Flutter engine's BinaryMessenger: channels stay in memory (no byte encoding);
// a Dart-side call reaches the handler set on that channel name, platform-side calls go to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, String method, Object arguments, MethodChannel.Result callback);
}
