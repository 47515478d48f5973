/*
 * Collects a result made of a byte payload, several nested parcelable records, an array of points
 * and scalar values, and writes it into a Parcel as numbered fields 2 through 18. Nested records
 * go through writeParcelable, the points through writeTypedArray, and each primitive as a header
 * followed by a raw Parcel write.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

public final class BarcodeResult extends AbstractParcelable {
    public byte[] payload;
    public EntryData layout;
    public StringPair style;
    public MetaData meta;
    public TagPair options;
    public ItemData bounds;
    public DoublePair titleInfo;
    public AddressRecord detailInfo;
    public ArrayRecord summaryInfo;
    public StringRecord extras;
    public Point[] points;
    public boolean enabled;
    public double ratio;
    public String label;
    public String description;
    public int code;
    public int level;
    public static final Parcelable.Creator<BarcodeResult> CREATOR = new ParcelCreator(10);

    /**
     * Leaves every field at its Java default: null for references, false for the boolean, 0 for
     * the ints and 0.0 for the double.
     */
    public BarcodeResult() {
        super(0);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        int start = ParcelWriter.beginObject(parcel, 20293);

        // Each primitive gets a header naming its field number and a width that matches the raw
        // write after it: 4 for an int and 8 for a double.
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeString(parcel, 3, this.label);
        ParcelWriter.writeString(parcel, 4, this.description);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.level);
        ParcelWriter.writeTypedArray(parcel, 6, this.points, flags);
        ParcelWriter.writeParcelable(parcel, 7, this.bounds, flags);
        ParcelWriter.writeParcelable(parcel, 8, this.layout, flags);
        ParcelWriter.writeParcelable(parcel, 9, this.style, flags);
        ParcelWriter.writeParcelable(parcel, 10, this.meta, flags);
        ParcelWriter.writeParcelable(parcel, 11, this.options, flags);
        ParcelWriter.writeParcelable(parcel, 12, this.titleInfo, flags);
        ParcelWriter.writeParcelable(parcel, 13, this.detailInfo, flags);
        ParcelWriter.writeParcelable(parcel, 14, this.summaryInfo, flags);
        ParcelWriter.writeParcelable(parcel, 15, this.extras, flags);
        ParcelWriter.writeByteArray(parcel, 16, this.payload);
        ParcelWriter.writeHeader(parcel, 17, 4);
        // The boolean is written as an int, so true becomes 1 and false becomes 0.
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 18, 8);
        parcel.writeDouble(this.ratio);
        ParcelWriter.finishObject(parcel, start);
    }

}
