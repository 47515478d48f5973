package app.jalnelin

import activity.ActivityAware
import activity.ActivityPluginBinding
import app.parcel.StringTable
import engineimpl.ActivityConnection
import io.flutter.plugin.common.MethodChannel
import plugins.FlutterPlugin
import plugins.FlutterPluginBinding

class JalneLinPlugin : FlutterPlugin, ActivityAware {

    lateinit var channel: MethodChannel

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPluginBinding
    ) {
        // channel is lateinit, so this must run before any activity callback uses it.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, StringTable.get(1209940314))
    }

    /**
     * The binding must be an ActivityConnection with a non-null activity, or attaching throws and
     * no handler is set.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding): Unit =
        channel.setMethodCallHandler(
            FlagSecureHandler(
                (binding as ActivityConnection).activity
                    ?: throw UninitializedPropertyAccessException(StringTable.get(1993049384))
            )
        )

    /**
     * Config-change detach and reattach act as detach and attach, so the handler holds the new
     * activity.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) =
        onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() =
        onDetachedFromActivity()

    /**
     * Once the handler is removed, calls on this channel reach no handler.
     */
    override fun onDetachedFromActivity() =
        channel.setMethodCallHandler(null)

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) =
        channel.setMethodCallHandler(null)
}
