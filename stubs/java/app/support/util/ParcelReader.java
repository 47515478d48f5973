// Stand-in for Play services' SafeParcelReader: walks the fields of a record that ParcelWriter
// wrote, for the creators to read each value by its id.
package app.support.util;

import android.os.Parcel;

public final class ParcelReader {
    private final Parcel parcel;
    private final int end;
    private int next;

    /** Reads the record's header at the parcel's position. */
    public ParcelReader(Parcel parcel) {
        this.parcel = parcel;
        int size = size(parcel.readInt());
        next = parcel.dataPosition();
        end = next + size;
    }

    private int size(int header) {
        return header >>> 16 == 0xFFFF ? parcel.readInt() : header >>> 16;
    }

    /** The id of the next field, with the parcel at its value; -1, with the parcel past the record, at the end. */
    public int next() {
        parcel.setDataPosition(next);
        if (next >= end) return -1;
        int header = parcel.readInt();
        int size = size(header);
        next = parcel.dataPosition() + size;
        return header & 0xFFFF;
    }
}
