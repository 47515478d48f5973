/*
 * Bridges a Flutter method channel to the in-app review API and to an app store intent.
 * `onAttachedToEngine` must run first: it creates the channel and stores the application context.
 * The activity callbacks set and clear the activity. Each call on the channel is dispatched by
 * method name, and each of the three handled methods first passes `checkReady`, which needs both
 * the context and the activity.
 */
package plugin.review

import activity.ActivityAware
import activity.ActivityPluginBinding
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.parcel.StringTable
import engineimpl.ActivityConnection
import events.ReviewInfoListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import listeners.ResultCompletion
import plugins.FlutterPlugin
import plugins.FlutterPluginBinding
import reviewing.ReviewService
import services.ReviewClient

class AppReviewPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Assigned only in `onAttachedToEngine`; detaching before that throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var channel : MethodChannel
    var context: Context? = null
    /**
     * Non-null only between activity attach and detach callbacks, including across a configuration
     * change.
     */
    var activity: FragmentActivity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, StringTable.lookup(622756517))
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val callId = StringTable.lookup(1810383210) + call.method
        Log.i(StringTable.lookup(2088159772), callId)
        when (call.method) {
            StringTable.lookup(584661552) -> {
                Log.i(StringTable.lookup(2088159772), StringTable.lookup(246571901))
                // When the check fails, `checkReady` has already sent an error on `result`, so the
                // handler only returns.
                if (checkReady(result)) return
                try {
                    val appContext = context!!.applicationContext ?: context!!
                    val manager = ReviewClient(ReviewService(appContext))
                    val reviewInfoTask = manager.requestReviewFlow()
                    // The listener is given `result` and `manager`, so the Dart caller is answered
                    // there after the task completes, not here.
                    reviewInfoTask.addOnCompleteListener(ReviewInfoListener(this, result, manager, 2))
                } catch (e: Exception) {
                    Log.e(StringTable.lookup(2088159772), StringTable.lookup(1473715800), e)
                    result.error(StringTable.lookup(859938795), StringTable.lookup(1262209667), null)
                }
            }
            StringTable.lookup(724015990) -> {
                Log.i(StringTable.lookup(2088159772), StringTable.lookup(1492566777))
                // Passing null means no error is sent; this method instead answers false, so its
                // caller always receives a boolean.
                if (checkReady(null)) {
                    result.success(false)
                    return
                }
                try {
                    val appContext = context!!.applicationContext ?: context!!
                    val manager = ReviewClient(ReviewService(appContext))
                    val reviewInfoTask = manager.requestReviewFlow()
                    reviewInfoTask.addOnCompleteListener(ResultCompletion(5, result))
                } catch (e: Exception) {
                    Log.e(StringTable.lookup(2088159772), StringTable.lookup(1407704299), e)
                    // Failures are reported as false rather than as an error, which keeps the
                    // boolean-only contract.
                    result.success(false)
                }
            }
            StringTable.lookup(1338579208) -> {
                Log.i(StringTable.lookup(2088159772), StringTable.lookup(580211311))
                if (checkReady(result)) return
                try {
                    val packageName = context!!.packageName
                    // The data URI is a fixed prefix followed by the app's own package name.
                    val launchAppStoreIntent = Intent(StringTable.lookup(388289127))
                        .setData(Uri.parse("${StringTable.lookup(1383776458)}$packageName"))
                    // The activity is non-null here only because `checkReady` passed just before.
                    activity!!.startActivity(launchAppStoreIntent)
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(StringTable.lookup(2088159772), StringTable.lookup(1280784472), e)
                    result.error(StringTable.lookup(859938795), StringTable.lookup(1235589383), null)
                }
            }
            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        // After this, calls on the channel no longer reach the plugin, and the nulled context
        // makes any later call fail `checkReady`.
        channel.setMethodCallHandler(null)
        context = null
    }

    /**
     * Returns `true` if the flow can not continue because the context or the activity is missing
     */
    fun checkReady(result: MethodChannel.Result?): Boolean {
        // Context is checked before activity, so when both are missing only the context error is
        // reported; both errors share one code.
        val log = StringTable.lookup(1479970429)
        Log.i(log, StringTable.lookup(5959162))

        if (context == null) {
            Log.e(log, StringTable.lookup(30704056))

            result?.error(StringTable.lookup(1628140730), StringTable.lookup(1321567362), null)
            return true
        }

        if (activity == null) {
            Log.e(log, StringTable.lookup(661703642))
            result?.error(StringTable.lookup(1628140730), StringTable.lookup(314069726), null)
            return true
        }

        return false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The cast throws `ClassCastException` if the binding is not an `ActivityConnection`.
        this.activity = (binding as ActivityConnection).activity
    }

    /**
     * Calls that arrive before reattachment fail `checkReady` with the missing-activity error.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        this.activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.activity = (binding as ActivityConnection).activity
    }

    override fun onDetachedFromActivity() {
        this.activity = null
    }
}
