package aai.telemetry

import app.parcel.StringTable
import errors.OperationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventBuildersTest {
    @Test
    fun stringOperationBuildsItsThreeEventsAndFails() {
        val crash = StringOperation("trace", 0).build()
        assertEquals(StringTable.get(945549775), crash.name)
        assertEquals(mapOf(StringTable.get(906293613) to StringTable.get(496124602), StringTable.get(728380881) to "trace"), crash.properties)
        val warning = StringOperation("trace", 1).build()
        assertEquals(StringTable.get(235574950), warning.name)
        assertEquals(mapOf(StringTable.get(229569488) to StringTable.get(246137011), StringTable.get(1882896514) to "trace"), warning.properties)
        val plain = StringOperation(null, 2).build()
        assertEquals("null", plain.name)
        assertEquals(emptyMap<Any, Any>(), plain.properties)
        assertFalse(crash.upload || warning.upload || plain.upload)

        assertEquals("topic", assertThrows(OperationException::class.java) { StringOperation("topic", 5).fail() }.message)
        assertEquals("other", assertThrows(OperationException::class.java) { StringOperation("other", 0).fail() }.message)
    }

    @Test
    fun mapEventBuilderCopiesTheProperties() {
        val props = hashMapOf<String, Any>("k" to 1)
        for (type in 0..1) {
            val event = MapEventBuilder("Tap", props, type).build()
            props["later"] = 2
            assertEquals("Tap", event.name)
            assertEquals(mapOf("k" to 1), event.properties)
            assertFalse(event.upload)
            props.remove("later")
        }
        assertThrows(NullPointerException::class.java) { MapEventBuilder("Tap", null, 0).build() }
    }
}
