package app.dispatch

import app.handler.DeepLinkState
import android.util.Log
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import tasks.TaskFailureListener
import analytics.EventBuilder
import events.DetectResult
import events.Supplier

/**
 * Dispatches by kind; 11 answers the deep-link channel: Dart takes the pending target once; 12 logs
 * a live barcode scan that failed (the frame is closed by ScanCompleteListener all the same); as an
 * event, 27 is a liveness start on the face liveness view and 28 a plugin platform it couldn't read.
 */
class TaskDispatcher(private val kind: Int) : MethodChannel.MethodCallHandler, TaskFailureListener, Supplier {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (kind == 11 && call.method == "pendingTarget") {
            result.success(DeepLinkState.pendingTarget)
            DeepLinkState.pendingTarget = null
        } else {
            result.notImplemented()
        }
    }

    override fun onFailure(e: Exception) {
        if (kind == 12) Log.e("BarcodeAnalyzer", "barcode scan failed", e)
    }

    override fun build(): DetectResult =
        EventBuilder(if (kind == 27) "liveness_view_start" else "plugin_platform_unreadable").build()
}
