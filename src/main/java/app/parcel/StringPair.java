/*
 * Holds two strings and writes them into a Parcel as fields 1 and 2 inside one object frame.
 * CREATOR is assigned once, in the static initializer.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.BarcodeValueCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPair extends AbstractParcelable {
    public final String firstName;
    public final String lastName;
    public static final Parcelable.Creator<StringPair> CREATOR;

    public StringPair(final String firstName, final String lastName) {
        super(0);
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Every write between here and finishObject belongs to this object, so any new field must
        // be written before that call.
        int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.firstName);
        ParcelWriter.writeString(parcel, 2, this.lastName);
        ParcelWriter.finishObject(parcel, start);
    }

    static {
        CREATOR = new BarcodeValueCreator(16);
    }
}
