/*
 * Connects the plugin to the Flutter engine and host activity. The engine binding is stored first;
 * once an activity attaches, the plugin registers platform view factories and opens four method
 * channels. The plugin handles one channel itself, and vibration, contacts and alarm handlers take
 * the other three. The alarm handler holds the current activity and is given the new one when the
 * activity is reattached after a configuration change.
 */
package barcodescanner

import android.os.Vibrator
import android.util.Log
import androidx.fragment.app.FragmentActivity
import plugins.FlutterPlugin
import plugins.FlutterPluginBinding
import activity.ActivityAware
import activity.ActivityPluginBinding
import engineimpl.ActivityConnection
import app.parcel.StringTable
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec

class PdfFlutterPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var binding: FlutterPluginBinding;
    private lateinit var channel: MethodChannel
    /**
     * Created in onAttachedToActivity. onReattachedToActivityForConfigChanges writes to it, so a
     * reattach before the first attach throws UninitializedPropertyAccessException.
     */
    private lateinit var handler: AlarmHandler
    private var activity: FragmentActivity? = null

    override fun onReattachedToActivityForConfigChanges(activityBinding: ActivityPluginBinding) {
        Log.i(StringTable.get(668765274), StringTable.get(10030766))
        val newActivity = (activityBinding as ActivityConnection).activity
        this.activity = newActivity
        handler.context = newActivity
    }

    /**
     * binding must already be set by onAttachedToEngine. The binding is cast to ActivityConnection, so
     * any other binding type throws ClassCastException.
     */
    override fun onAttachedToActivity(activityBinding: ActivityPluginBinding) {
        activity = (activityBinding as ActivityConnection).activity
        // The factories are registered only when the cast binding yields a non-null activity, but
        // the channels below are set up either way.
        activity?.let { hostActivity ->
            binding.platformViews.registerViewFactory(
                StringTable.get(1191805058),
                ScannerViewFactory(binding.messenger, hostActivity, 2)
            )
            binding.platformViews.registerViewFactory(
                StringTable.get(1949169046),
                ScannerViewFactory(binding.messenger, hostActivity, 1)
            )
            binding.platformViews.registerViewFactory(
                StringTable.get(1533620455),
                PdfViewFactory(StandardMessageCodec.INSTANCE)
            )
            binding.platformViews.registerViewFactory(
                StringTable.get(1351633496),
                ScannerViewFactory(binding.messenger, hostActivity, 0)
            )
        }

        channel = MethodChannel(binding.messenger, StringTable.get(1482705183))
        channel.setMethodCallHandler(this)

        val vibrationHandler = VibrationHandler()
        // If the returned service is null or not a Vibrator, this cast throws and the remaining
        // channels are not set up.
        vibrationHandler.vibrator = binding.context.getSystemService(StringTable.get(1764618571)) as Vibrator
        MethodChannel(binding.messenger, StringTable.get(1934345098)).setMethodCallHandler(vibrationHandler)

        val contactsHandler = ContactsHandler()
        // Contacts get the engine binding's context, while the alarm handler below gets the
        // activity, which may be null.
        contactsHandler.context = binding.context
        MethodChannel(binding.messenger, StringTable.get(1946556436)).setMethodCallHandler(contactsHandler)

        handler = AlarmHandler()
        handler.context = activity
        MethodChannel(binding.messenger, StringTable.get(685189353)).setMethodCallHandler(handler)
    }

    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        this.binding = binding
        Log.d(StringTable.get(458590692), StringTable.get(584310705))
    }

    override fun onDetachedFromActivity() {
        Log.i(StringTable.get(824158303), StringTable.get(1004312997))
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.i(StringTable.get(691983709), StringTable.get(137321910))
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // Answers the one known method with a fixed prefix followed by the device's Android
            // release string. Any other method name reports not implemented.
            StringTable.get(199295346) -> result.success(StringTable.get(42705364) + android.os.Build.VERSION.RELEASE)
            else -> result.notImplemented()
        }
    }
}
