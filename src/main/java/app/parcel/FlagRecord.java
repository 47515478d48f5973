/*
 * Holds two booleans and three ints and writes all five into a Parcel as int fields 1 through 5
 * with headers of width 4. The booleans are turned into 1 or 0.
 */
package app.parcel;

import app.support.common.SharedCreator;
import app.support.util.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class FlagRecord extends AbstractParcelable {

    public final int version;
    public final boolean hidden;
    public final boolean locked;
    public final int priority;
    public final int weight;

    @NonNull
    public static final Parcelable.Creator<FlagRecord> CREATOR = new SharedCreator(13);

    /**
     * The parameter order differs from the parcel order. The arguments are version, priority,
     * weight, hidden, locked, while fields 1 to 5 hold version, hidden, locked, priority, weight.
     * So new FlagRecord(1, 5, 9, true, false) writes 1, 1, 0, 5, 9.
     */
    public FlagRecord(int version,
                      int priority,
                      int weight,
                      boolean hidden,
                      boolean locked) {
        super(0);
        this.version = version;
        this.hidden = hidden;
        this.locked = locked;
        this.priority = priority;
        this.weight = weight;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        int start = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(version);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(hidden ? 1 : 0);
        ParcelWriter.writeHeader(dest, 3, 4);
        dest.writeInt(locked ? 1 : 0);
        ParcelWriter.writeHeader(dest, 4, 4);
        dest.writeInt(priority);
        ParcelWriter.writeHeader(dest, 5, 4);
        dest.writeInt(weight);
        ParcelWriter.finishObject(dest, start);
    }
}
