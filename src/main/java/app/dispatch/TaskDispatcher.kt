package app.dispatch

import app.handler.DeepLinkState
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Dispatches by kind; 11 answers the deep-link channel: Dart takes the pending target once. */
class TaskDispatcher(private val kind: Int) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (kind == 11 && call.method == "pendingTarget") {
            result.success(DeepLinkState.pendingTarget)
            DeepLinkState.pendingTarget = null
        } else {
            result.notImplemented()
        }
    }
}
