/*
 * Holds a lower and an upper double and writes both into a Parcel as fields 1 and 2. Each value is
 * written as a header of width 8 followed by the raw double.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.BarcodeValueCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class DoublePair extends AbstractParcelable {
    public final double lower;
    public final double upper;
    public static final Parcelable.Creator<DoublePair> CREATOR;

    public DoublePair(final double lower, final double upper) {
        super(0);
        this.lower = lower;
        this.upper = upper;
    }

    static {
        // CREATOR is final and is assigned here in the static initializer, so it is set exactly
        // once, when the class is initialized.
        CREATOR = new BarcodeValueCreator(10);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 8);
        parcel.writeDouble(this.lower);
        ParcelWriter.writeHeader(parcel, 2, 8);
        parcel.writeDouble(this.upper);
        ParcelWriter.finishObject(parcel, start);
    }
}
