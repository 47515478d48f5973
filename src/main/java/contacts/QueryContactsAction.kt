/*
 * Reads every contact through ContactsReader and returns each one to Flutter as a two-entry map of
 * id and name, replying on the main thread.
 */
package contacts

import io.flutter.plugin.common.MethodChannel

import app.support.util.ContactsReader

import app.parcel.StringTable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QueryContactsAction(private val plugin: StartAction, private val result: MethodChannel.Result) {
    fun run() {
        val resolver = StartAction.contentResolver!!
        // Only the map's values are used, so its keys never reach Flutter.
        val maps=ContactsReader.readContacts(resolver).values.map {
            mapOf(StringTable.get(1691451736) to it.id, StringTable.get(42078111) to it.name)
        }
        plugin.scope.launch(Dispatchers.Main, block = QueryContactsReply(result, maps, null))
    }
}
