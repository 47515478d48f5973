package barcodescanner

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The alarm channel: sets, at a time in epoch milliseconds, or cancels an alarm by its id; the
 * alarm opens the activity again.
 */
class AlarmHandler : MethodChannel.MethodCallHandler {
    var context: FragmentActivity? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = context!!
        val args = call.arguments as Map<*, *>?
        val alarms = activity.getSystemService(AlarmManager::class.java)
        val alarm = {
            PendingIntent.getActivity(activity, (args!!["id"] as Number).toInt(), Intent(activity, activity.javaClass),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        when (call.method) {
            "setAlarm" -> alarms.set(AlarmManager.RTC_WAKEUP, (args!!["time"] as Number).toLong(), alarm())
            "cancelAlarm" -> alarms.cancel(alarm())
            else -> return result.notImplemented()
        }
        result.success(null)
    }
}
