package barcodescanner

import aai.liveness.LivenessView
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import ai.advance.sdk.GuardianSdk
import androidx.fragment.app.FragmentActivity
import app.liveness.LivenessSdk
import callbacks.LivenessCallbackHolder
import face.liveness.view.FaceLivenessView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import model.LivenessConfig
import model.LivenessType
import settings.InitOptions

/**
 * The platform view of the liveness screen (ScannerViewFactory kind 0): it starts the liveness SDK,
 * hosts a FaceLivenessView with its LivenessView, and owns the channel Dart drives it on and gets
 * its progress, tips and results from. A started liveness ends with a timeout unless a result or
 * failure came first (the view then sets timerRunning and cancels the timer).
 */
class LivenessPlatformView(
    context: Context,
    fragment: FragmentActivity?,
    messenger: BinaryMessenger,
    creationParams: Map<String?, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler {

    val channel = MethodChannel(messenger, "face_liveness_view")
    val config = LivenessConfig(
        (creationParams?.get("livenessType") as? String)?.let { LivenessType.valueOf(it) } ?: LivenessType.ACTIONS,
        creationParams?.get("signatureId") as? String ?: "",
        creationParams?.get("soundStyle") as? String
    )
    var timerRunning = false
    private val userId = creationParams?.get("userId") as? String
    private val timeoutMillis = (creationParams?.get("timeout") as? Int ?: 60000).toLong()
    private val handler = Handler(Looper.getMainLooper())
    private val timeout = Runnable {
        if (!timerRunning) {
            timerRunning = true
            faceView.stopLiveness()
            channel.invokeMethod("timeout", timeoutMillis)
        }
    }
    private val faceView: FaceLivenessView

    init {
        // The camera views need the activity: the session casts their context to it.
        val viewContext = fragment ?: context
        faceView = FaceLivenessView(viewContext, null, 0)
        faceView.sessionConfig = config
        faceView.plugin = LivenessCallbackHolder(0, this)
        LivenessSdk.init(InitOptions().apply { code = creationParams?.get("market") as? Int ?: 1 },
            context.applicationContext as Application)
        try {
            faceView.liveness = LivenessView(viewContext, null).also { faceView.addView(it) }
        } catch (e: Exception) {
            Log.w("LivenessPlatformView", "no liveness view", e)
        }
        faceView.initialized = true
        channel.setMethodCallHandler(this)
    }

    override fun getView(): View = faceView

    override fun dispose() {
        cancelTimer()
        faceView.stopLiveness()
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startLiveness" -> {
                // The telemetry session a start opens needs the user; SdkConfig.setConfig unbinds it each time.
                userId?.let { GuardianSdk.bindUser(it) }
                cancelTimer()
                timerRunning = false
                handler.postDelayed(timeout, timeoutMillis)
                faceView.startLiveness()
            }
            "stopLiveness" -> {
                timerRunning = true
                cancelTimer()
                faceView.stopLiveness()
            }
            "setSoundEnabled" -> faceView.setSoundEnabled(call.arguments as Boolean)
            "setSignatureId" -> faceView.setSignatureId(call.arguments as String)
            "setLivenessType" -> faceView.setLivenessType(LivenessType.valueOf(call.arguments as String))
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    fun cancelTimer() {
        handler.removeCallbacks(timeout)
    }
}
