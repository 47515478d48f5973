package app.callbacks

import android.hardware.display.DisplayManager
import app.parcel.LaunchActivity
import app.parcel.StringTable

/**
 * LaunchActivity's deferred work, by kind: 0 is the action its throttle runs for a touch that came
 * through an obscuring window (the capture warning to Dart), 1 gives the DisplayManager.
 */
class ActivityTask(private val activity: LaunchActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> activity.channel.invokeMethod(StringTable.lookup(1495664184), null)
        1 -> activity.getSystemService(DisplayManager::class.java)
        else -> throw IllegalArgumentException("kind $kind")
    }
}
