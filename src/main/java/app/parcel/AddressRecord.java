/*
 * Serializes a record of five strings and two BoundaryData values into a Parcel as numbered fields
 * inside one object frame. The strings go at fields 2 through 6 through writeString, and the two
 * BoundaryData values go at fields 7 and 8 through writeParcelable with the caller's flags.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

public final class AddressRecord extends AbstractParcelable {
    public String company;
    public String department;
    public String jobTitle;
    public String website;
    public String note;
    public BoundaryData start;
    public BoundaryData end;
    public static final Parcelable.Creator<AddressRecord> CREATOR = new ParcelCreator(12);

    public AddressRecord() {
        super(0);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The local start hides the BoundaryData field of the same name, which is why field 7
        // reads this.start; the value returned here must be passed to finishObject.
        int start = ParcelWriter.beginObject(parcel, 20293);

        ParcelWriter.writeString(parcel, 2, this.company);
        ParcelWriter.writeString(parcel, 3, this.department);
        ParcelWriter.writeString(parcel, 4, this.jobTitle);
        ParcelWriter.writeString(parcel, 5, this.website);
        ParcelWriter.writeString(parcel, 6, this.note);
        ParcelWriter.writeParcelable(parcel, 7, this.start, flags);
        ParcelWriter.writeParcelable(parcel, 8, this.end, flags);
        ParcelWriter.finishObject(parcel, start);
    }

}
