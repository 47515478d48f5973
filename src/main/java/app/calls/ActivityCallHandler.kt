package app.calls

import app.parcel.LaunchActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Answers Dart's calls on LaunchActivity's channel (kind 1) with the activity's own checks. */
class ActivityCallHandler(private val kind: Int, private val activity: LaunchActivity) :
    MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "isSecureMode" -> result.success(activity.isSecureMode())
            "refreshDisplays" -> {
                activity.refreshDisplays()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
