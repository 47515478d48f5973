package app.parcel

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.graphics.Point
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import app.support.versioned.ParcelData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.Serializable
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class ParcelRecordsTest {
    /** Writes the record, reads it back with the creator, and checks that the whole record was read. */
    private fun <T> roundTrip(record: Parcelable, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        record.writeToParcel(parcel, 0)
        parcel.writeInt(7)
        parcel.setDataPosition(0)
        val read = creator.createFromParcel(parcel)
        assertEquals("what follows the record", 7, parcel.readInt())
        parcel.recycle()
        return read
    }

    /** The same class with equal instance fields, nested records and arrays compared the same way. */
    private fun assertSameRecord(expected: Any?, actual: Any?) {
        if (expected == null || expected is String || expected is Number || expected is Boolean || expected is Point) {
            return assertEquals(expected, actual)
        }
        assertEquals(expected.javaClass, actual!!.javaClass)
        if (expected is Array<*>) {
            assertEquals(expected.size, (actual as Array<*>).size)
            return expected.indices.forEach { assertSameRecord(expected[it], actual[it]) }
        }
        if (expected is ByteArray) return assertArrayEquals(expected, actual as ByteArray)
        for (field in expected.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
            field.isAccessible = true
            assertSameRecord(field.get(expected), field.get(actual))
        }
    }

    @Test
    fun barcodeRecordsComeBackEqual() {
        val event = AddressRecord().apply {
            company = "c"; department = "d"; jobTitle = null; website = "w"; note = "n"; start = BoundaryData(); end = null
        }
        val contact = ArrayRecord(SourceData(), "name", null, arrayOf(EntryData(), EntryData()), arrayOf(ItemData()),
            arrayOf("k1", "k2"), arrayOf(GroupData()))
        val licence = StringRecord("a", "b", "c", "d", "e", null, "g", "h", "i", "j", "k", "l", "m", "n")
        val barcode = BarcodeResult().apply {
            code = 256; label = "raw"; description = null; level = 7; points = arrayOf(Point(1, 2), Point(3, 4))
            bounds = ItemData(); layout = EntryData(); style = StringPair("first", "last"); meta = MetaData()
            options = TagPair("key", null); titleInfo = DoublePair(52.5, -1.25); detailInfo = event
            summaryInfo = contact; extras = licence; payload = byteArrayOf(1, 2, 3); enabled = true; ratio = 0.75
        }

        assertSameRecord(barcode, roundTrip(barcode, BarcodeResult.CREATOR))
        assertSameRecord(BarcodeResult(), roundTrip(BarcodeResult(), BarcodeResult.CREATOR))
        assertSameRecord(contact, roundTrip(contact, ArrayRecord.CREATOR))
        assertSameRecord(licence, roundTrip(licence, StringRecord.CREATOR))
        assertSameRecord(event, roundTrip(event, AddressRecord.CREATOR))
    }

    class Note(val text: String) : ParcelData, Serializable

    @Test
    fun playServicesRecordsComeBackEqual() {
        val context = RuntimeEnvironment.getApplication()
        val pending = PendingIntent.getActivity(context, 3, Intent("open"), PendingIntent.FLAG_IMMUTABLE)
        val values = ValueRecord(1, 2, 3, 1L shl 40, -5L, "title", null, 8, 9)
        val flags = FlagRecord(4, 5, 6, true, false)
        assertSameRecord(values, roundTrip(values, ValueRecord.CREATOR))
        assertSameRecord(flags, roundTrip(flags, FlagRecord.CREATOR))
        assertEquals(pending, roundTrip(IntentHolder(pending), IntentHolder.CREATOR).pendingIntent)

        val token = Binder()
        val connection = roundTrip(ConnectionInfo(2, token, null, pending, "pkg"), ConnectionInfo.CREATOR)
        assertEquals(2, connection.slot)
        assertSame(token, connection.token)
        assertNull(connection.callback)
        assertEquals(pending, connection.intent)
        assertEquals("pkg", connection.packageName)

        val price = roundTrip(PriceBundle(Bundle().apply { putDouble("value", 9.5); putString("currency", "EUR") }), PriceBundle.CREATOR)
        assertEquals(9.5, price.value, 0.0)
        assertEquals("EUR", price.currency)
        assertEquals(setOf("value", "currency"), price.toSet())

        val source = Parcel.obtain().apply { writeValue(Note("kept")); setDataPosition(0) }
        assertEquals("kept", (roundTrip(ParcelWrapper(source), ParcelWrapper.CREATOR).data as Note).text)
    }

    @Test
    fun activityResultsComeBackEqual() {
        val result = roundTrip(ActivityResult(Activity.RESULT_OK, Intent("done").putExtra("k", 1)), ActivityResult.CREATOR)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("done", result.data!!.action)
        assertEquals(1, result.data!!.getIntExtra("k", 0))
        assertNull(roundTrip(ActivityResult(5, null), ActivityResult.CREATOR).data)

        val sender = IntentSender(Binder() as IBinder)
        val request = roundTrip(IntentSenderRequest(sender, Intent("fill"), 2, 3), IntentSenderRequest.CREATOR)
        assertEquals(sender, request.intentSender)
        assertEquals("fill", request.fillInIntent!!.action)
        assertEquals(2, request.flagsMask)
        assertEquals(3, request.flagsValues)
    }
}
