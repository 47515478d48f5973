/*
 * Holds a key and a value string and writes them into a Parcel as fields 1 and 2, key first,
 * inside one object frame.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.BarcodeValueCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class TagPair extends AbstractParcelable {
    public final String key;
    public final String value;
    public static final Parcelable.Creator<TagPair> CREATOR;

    public TagPair(final String key, final String value) {
        super(0);
        this.key = key;
        this.value = value;
    }

    static {
        // CREATOR is set in the static initializer, so it is fixed once the class is initialized.
        CREATOR = new BarcodeValueCreator(17);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.key);
        ParcelWriter.writeString(parcel, 2, this.value);
        ParcelWriter.finishObject(parcel, start);
    }
}
