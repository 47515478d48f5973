/*
 * Toggles the secure window flag on the held activity's window through one platform-channel
 * method. It replies null once the flag is set or cleared, and replies not-implemented for any
 * other method name.
 */
package app.jalnelin

import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.parcel.StringTable
import app.parcel.WindowFlags
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlagSecureHandler(@JvmField val activity: FragmentActivity) :
    MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == StringTable.get(1787445686)) {
            // The argument must be a Boolean; a null or any other type makes the cast throw before
            // any reply is sent.
            val forceSecure = call.arguments as Boolean
            if (forceSecure)
                WindowFlags.setFlags(
                    activity.window,
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE,
                )
            else
                WindowFlags.clearFlags(
                    activity.window,
                    WindowManager.LayoutParams.FLAG_SECURE,
                )
            result.success(null)
        } else
            result.notImplemented()
    }
}
