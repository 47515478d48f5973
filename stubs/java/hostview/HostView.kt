// Stand-in for the Maps SDK's map view, MapsInitializer (LogEvent) and OnMapReadyCallback
// (PendingCallback).
package hostview

import android.content.Context
import android.widget.FrameLayout
import delegates.ViewDelegate

open class HostView(context: Context) : FrameLayout(context)

object LogEvent {
    var initialized = false

    @JvmStatic
    fun init(context: Context, renderer: Any?, callback: Any?): Int {
        initialized = true
        return 0
    }
}

fun interface PendingCallback {
    fun onDelegateReady(delegate: ViewDelegate)
}
