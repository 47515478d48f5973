package io.flutter.plugins.quickactions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ShortcutItemMessageTest {
    @Test
    fun roundTripsThroughItsListForm() {
        for (message in listOf(ShortcutItemMessage("scan", "Scan", "ic_scan"), ShortcutItemMessage("pay", "Pay bill"))) {
            val list = message.toList()
            assertEquals(listOf(message.type, message.localizedTitle, message.icon), list)
            val back = ShortcutItemMessage.fromList(list)
            assertEquals(message, back)
            assertEquals(message.hashCode(), back.hashCode())
        }
        assertNotEquals(ShortcutItemMessage("scan", "Scan", "ic_scan"), ShortcutItemMessage("scan", "Scan"))
    }

    @Test
    fun aShortOrMistypedListIsRefused() {
        assertTrue(runCatching { ShortcutItemMessage.fromList(listOf("scan", "Scan")) }.exceptionOrNull() is IndexOutOfBoundsException)
        assertTrue(runCatching { ShortcutItemMessage.fromList(listOf("scan", 7, null)) }.exceptionOrNull() is ClassCastException)
    }
}
