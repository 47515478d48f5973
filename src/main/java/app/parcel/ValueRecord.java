/*
 * Holds three ints, two longs, two strings and two more ints, and writes them into a Parcel as
 * numbered fields 1 through 9 in declaration order. Ints get a header of width 4 and longs a
 * header of width 8 before their raw writes, while the strings go through writeString.
 */
package app.parcel;

import app.support.common.SharedCreator;
import app.support.util.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class ValueRecord extends AbstractParcelable {
    public final int major;
    public final int minor;
    public final int patch;
    public final long startTime;
    public final long endTime;
    public final String title;
    public final String subtitle;
    public final int flags;
    public final int count;

    @NonNull
    public static final Parcelable.Creator<ValueRecord> CREATOR = new SharedCreator(10);

    /**
     * Constructor parameters follow the parcel's field order, so the n-th argument is written as
     * field n.
     */
    public ValueRecord(
            int major,
            int minor,
            int patch,
            long startTime,
            long endTime,
            String title,
            String subtitle,
            int flags,
            int count
    ) {
        super(0);
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.subtitle = subtitle;
        this.flags = flags;
        this.count = count;
    }

    /**
     * The parameter flags hides the field flags; field 8 reads this.flags, so it writes the
     * record's value rather than the flags passed in.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int saved = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(major);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(minor);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(patch);
        // Longs get width 8, matching the 8 bytes that writeLong adds.
        ParcelWriter.writeHeader(dest, 4, 8);
        dest.writeLong(startTime);
        ParcelWriter.writeHeader(dest, 5, 8);
        dest.writeLong(endTime);
        ParcelWriter.writeString(dest, 6, title);
        ParcelWriter.writeString(dest, 7, subtitle);
        ParcelWriter.writeHeader(dest, 8, 4);
        dest.writeInt(this.flags);
        ParcelWriter.writeHeader(dest, 9, 4);
        dest.writeInt(count);
        ParcelWriter.finishObject(dest, saved);
    }
}
