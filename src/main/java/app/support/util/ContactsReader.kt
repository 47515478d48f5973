package app.support.util

import android.content.ContentResolver
import android.provider.ContactsContract.RawContacts

/** Reads the device's raw contacts, each with its id and display name, keyed by id. */
object ContactsReader {
    class Contact(val id: String, val name: String?)

    fun readContacts(resolver: ContentResolver): Map<String, Contact> {
        val contacts = LinkedHashMap<String, Contact>()
        resolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY), null, null, null)?.use {
            while (it.moveToNext()) contacts[it.getString(0)] = Contact(it.getString(0), it.getString(1))
        }
        return contacts
    }
}
