// Stand-ins for ML Kit's barcode value records that BarcodeResult, ArrayRecord and AddressRecord
// hold: phone (EntryData), e-mail (ItemData), Wi-Fi (MetaData), person name (SourceData), address
// (GroupData) and date-time (BoundaryData). No code reads their contents, so each is a record with
// no fields: it writes an empty object and reads one back.
package app.parcel

import android.os.Parcel
import android.os.Parcelable
import app.support.util.ParcelReader
import app.support.util.ParcelWriter

abstract class EmptyRecord : AbstractParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) = ParcelWriter.finishObject(dest, ParcelWriter.beginObject(dest, 20293))
}

class EmptyCreator<T>(private val make: () -> T, private val array: (Int) -> Array<T?>) : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T {
        val reader = ParcelReader(source)
        while (reader.next() >= 0) continue
        return make()
    }

    override fun newArray(size: Int) = array(size)
}

class EntryData : EmptyRecord() {
    companion object { @JvmField val CREATOR = EmptyCreator(::EntryData) { arrayOfNulls<EntryData>(it) } }
}

class ItemData : EmptyRecord() {
    companion object { @JvmField val CREATOR = EmptyCreator(::ItemData) { arrayOfNulls<ItemData>(it) } }
}

class MetaData : EmptyRecord() {
    companion object { @JvmField val CREATOR = EmptyCreator(::MetaData) { arrayOfNulls<MetaData>(it) } }
}

class SourceData : EmptyRecord() {
    companion object { @JvmField val CREATOR = EmptyCreator(::SourceData) { arrayOfNulls<SourceData>(it) } }
}

class GroupData : EmptyRecord() {
    companion object { @JvmField val CREATOR = EmptyCreator(::GroupData) { arrayOfNulls<GroupData>(it) } }
}

class BoundaryData : EmptyRecord() {
    companion object { @JvmField val CREATOR = EmptyCreator(::BoundaryData) { arrayOfNulls<BoundaryData>(it) } }
}
