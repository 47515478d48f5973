package barcodescanner

import android.content.Context
import contacts.DeleteContactsAction
import contacts.QueryContactsAction
import contacts.StartAction
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.launch

/**
 * The contacts channel: reads the device's contacts, or deletes the raw contacts whose ids it is
 * given, off the main thread; the actions reply on the main thread.
 */
class ContactsHandler : MethodChannel.MethodCallHandler {
    var context: Context? = null
    private val contacts by lazy { StartAction(context!!) }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getContacts" -> contacts.scope.launch { QueryContactsAction(contacts, result).run() }
            "deleteContacts" -> contacts.scope.launch { DeleteContactsAction(contacts, call, result).run() }
            else -> result.notImplemented()
        }
    }
}
