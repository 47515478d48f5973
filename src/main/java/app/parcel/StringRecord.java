/*
 * Holds fourteen string fields and writes each one into a Parcel through writeString. They are
 * numbered 1 through 14 in declaration order, inside a single object frame opened by beginObject
 * and closed by finishObject.
 */
package app.parcel;

import app.support.util.ParcelWriter;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.BarcodeValueCreator;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringRecord extends AbstractParcelable {
    public final String name;
    public final String street;
    public final String city;
    public final String state;
    public final String zip;
    public final String country;
    public final String phone;
    public final String email;
    public final String fax;
    public final String website;
    public final String company;
    public final String jobTitle;
    public final String note;
    public final String address;
    public static final Parcelable.Creator<StringRecord> CREATOR;

    /**
     * Arguments map by position to fields and to field numbers, so the eighth argument becomes
     * email and is written as field 8. Swapping two String arguments still compiles, but each
     * value is then written under the other's number.
     */
    public StringRecord(final String name, final String street, final String city, final String state, final String zip, final String country, final String phone, final String email, final String fax, final String website, final String company, final String jobTitle, final String note, final String address) {
        super(0);
        this.name = name;
        this.street = street;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        this.phone = phone;
        this.email = email;
        this.fax = fax;
        this.website = website;
        this.company = company;
        this.jobTitle = jobTitle;
        this.note = note;
        this.address = address;
    }

    static {
        // CREATOR is assigned once, here, when the class is initialized and before any caller can
        // read it.
        CREATOR = new BarcodeValueCreator(8);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // The value returned here must be passed to finishObject after all fourteen strings are
        // written, so every field write belongs between the two calls.
        final int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.name);
        ParcelWriter.writeString(parcel, 2, this.street);
        ParcelWriter.writeString(parcel, 3, this.city);
        ParcelWriter.writeString(parcel, 4, this.state);
        ParcelWriter.writeString(parcel, 5, this.zip);
        ParcelWriter.writeString(parcel, 6, this.country);
        ParcelWriter.writeString(parcel, 7, this.phone);
        ParcelWriter.writeString(parcel, 8, this.email);
        ParcelWriter.writeString(parcel, 9, this.fax);
        ParcelWriter.writeString(parcel, 10, this.website);
        ParcelWriter.writeString(parcel, 11, this.company);
        ParcelWriter.writeString(parcel, 12, this.jobTitle);
        ParcelWriter.writeString(parcel, 13, this.note);
        ParcelWriter.writeString(parcel, 14, this.address);
        ParcelWriter.finishObject(parcel, start);
    }
}
