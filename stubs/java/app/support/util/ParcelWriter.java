// Stand-in for Play services' SafeParcelWriter. A record is an object field (id 20293) holding its
// own fields; each field is a header, (size << 16 | id), or (0xFFFF << 16 | id) followed by the size
// where the size is known only after the value, and then the value. A null value is left out.
// ParcelReader reads it back.
package app.support.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.function.Consumer;

public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes the header of a field whose size follows its value; returns where the value starts. */
    public static int beginObject(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Writes the size of the value that began at start into its header. */
    public static void finishObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeHeader(Parcel parcel, int id, int size) {
        parcel.writeInt(size << 16 | id);
    }

    private static <T> void write(Parcel parcel, int id, T value, Consumer<T> writer) {
        if (value == null) return;
        int start = beginObject(parcel, id);
        writer.accept(value);
        finishObject(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value) {
        write(parcel, id, value, parcel::writeString);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags) {
        write(parcel, id, value, v -> v.writeToParcel(parcel, flags));
    }

    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] value, int flags) {
        write(parcel, id, value, v -> parcel.writeTypedArray(v, flags));
    }

    public static void writeStringArray(Parcel parcel, int id, String[] value) {
        write(parcel, id, value, parcel::writeStringArray);
    }

    public static void writeByteArray(Parcel parcel, int id, byte[] value) {
        write(parcel, id, value, parcel::writeByteArray);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value) {
        write(parcel, id, value, parcel::writeStrongBinder);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value) {
        write(parcel, id, value, parcel::writeBundle);
    }
}
