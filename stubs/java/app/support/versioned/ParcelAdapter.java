// Stand-in for androidx's VersionedParcelParcel: writes one ParcelData into a Parcel, with its
// class, and reads it back.
package app.support.versioned;

import android.os.Parcel;

public final class ParcelAdapter {
    private final Parcel parcel;

    public ParcelAdapter(Parcel parcel) {
        this.parcel = parcel;
    }

    public ParcelData readData() {
        return (ParcelData) parcel.readValue(ParcelData.class.getClassLoader());
    }

    public void writeData(ParcelData data) {
        parcel.writeValue(data);
    }
}
