package app.callbacks

import android.view.WindowManager
import app.parcel.LaunchActivity
import app.parcel.StringTable
import java.util.function.Consumer

/**
 * LaunchActivity's callbacks, by kind: 1 takes the screen-recording state and, while the window is
 * recorded and secure mode is on, sends Dart the capture warning that refreshDisplays sends.
 */
class ActivityConsumer(private val activity: LaunchActivity, private val kind: Int) : Consumer<Int> {
    override fun accept(state: Int) {
        if (kind == 1 && state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE && activity.isSecureMode()) {
            activity.channel.invokeMethod(StringTable.lookup(1495664184), null)
        }
    }
}
