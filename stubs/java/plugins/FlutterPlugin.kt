// Stand-in for Flutter's FlutterPlugin and its FlutterPluginBinding (one type for the names the
// plugins use: plugins.*, app.plugin.*, pluginapi.*).
package plugins

import android.content.Context
import app.engine.PlatformViewRegistry
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

class FlutterPluginBinding(
    val applicationContext: Context,
    val binaryMessenger: BinaryMessenger,
    val platformViews: PlatformViewRegistry,
) {
    val messenger get() = binaryMessenger
    val context get() = applicationContext
}
