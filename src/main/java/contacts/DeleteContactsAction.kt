/*
 * Deletes raw contacts for the strings Flutter passes as a list. Each string is the single
 * selection argument of one delete on the raw contacts table, and all deletes run as one batch
 * before a null reply goes back on the main thread.
 */
package contacts

import android.content.ContentProviderOperation
import android.provider.ContactsContract

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.ArrayList

import app.parcel.StringTable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteContactsAction(private val plugin: StartAction, private val call: MethodCall, private val result: MethodChannel.Result) {
    fun run() {
        // StartAction's shared resolver must be set before run is called; if it is still null,
        // this throws.
        val resolver = StartAction.contentResolver!!
        val contacts = (call.arguments as List<String>)
        val operations = ArrayList<ContentProviderOperation>()
        contacts.forEach {
            val selection=arrayOf(it)
            val operation = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(StringTable.get(1316696685), selection).build()
            operations.add(operation)
        }
        // One applyBatch call carries every delete. An empty list still sends an empty batch, and
        // if the batch throws, run exits before any reply is sent.
        resolver.applyBatch(StringTable.get(1795749413), ArrayList(operations))
        plugin.scope.launch(Dispatchers.Main, block = DeleteContactsReply(result, null))
    }
}
