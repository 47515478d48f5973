/*
 * Handles one method-channel call by vibrating once for 300 ms at default amplitude and replying
 * with a fixed string. Other method names report not implemented.
 */
package barcodescanner

import android.os.VibrationEffect
import android.os.Vibrator
import app.parcel.StringTable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class VibrationHandler : MethodChannel.MethodCallHandler {

    /**
     * Must be assigned before the first call, or onMethodCall throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vibrator: Vibrator

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            StringTable.get(660441846) -> {
                val single = VibrationEffect.createOneShot(300L, VibrationEffect.DEFAULT_AMPLITUDE)
                vibrator.vibrate(single)
                result.success(StringTable.get(1730756019))
            }
            else -> result.notImplemented()
        }
    }
}
