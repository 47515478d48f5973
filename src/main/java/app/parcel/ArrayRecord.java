/*
 * Holds an immutable group made of a source, two strings and four arrays, and writes them into a
 * Parcel as numbered fields 1 through 7 in declaration order. Arrays of parcelables go through
 * writeTypedArray with the caller's flags, while the key strings use writeStringArray.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.BarcodeValueCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class ArrayRecord extends AbstractParcelable {
    public final SourceData source;
    public final String name;
    public final String url;
    public final EntryData[] entries;
    public final ItemData[] items;
    public final String[] keys;
    public final GroupData[] groups;
    public static final Parcelable.Creator<ArrayRecord> CREATOR = new BarcodeValueCreator(7);

    /**
     * Stores the array references as given, so a caller that keeps a reference to an array can
     * still change its elements after construction.
     */
    public ArrayRecord(final SourceData source, final String name, final String url, final EntryData[] entries, final ItemData[] items, final String[] keys, final GroupData[] groups) {
        super(0);
        this.source = source;
        this.name = name;
        this.url = url;
        this.entries = entries;
        this.items = items;
        this.keys = keys;
        this.groups = groups;
    }


    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Every write below must sit between beginObject and finishObject, which takes the value
        // returned here.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.source, flags);
        ParcelWriter.writeString(parcel, 2, this.name);
        ParcelWriter.writeString(parcel, 3, this.url);
        ParcelWriter.writeTypedArray(parcel, 4, this.entries, flags);
        ParcelWriter.writeTypedArray(parcel, 5, this.items, flags);
        ParcelWriter.writeStringArray(parcel, 6, this.keys);
        ParcelWriter.writeTypedArray(parcel, 7, this.groups, flags);
        ParcelWriter.finishObject(parcel, start);
    }

}
