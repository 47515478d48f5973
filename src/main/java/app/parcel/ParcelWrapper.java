/*
 * Wraps a ParcelData value. The constructor reads it from a Parcel through a ParcelAdapter, and
 * writeToParcel writes it back the same way. Unlike the other records, it implements Parcelable
 * directly and does not call beginObject or finishObject itself.
 */
package app.parcel;

import app.support.common.SharedCreator;
import app.support.versioned.ParcelAdapter;
import app.support.versioned.ParcelData;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ParcelWrapper implements Parcelable {
    public final ParcelData data;
    public static final Parcelable.Creator<ParcelWrapper> CREATOR = new SharedCreator(21);

    public ParcelWrapper(Parcel parcel) {
        this.data = new ParcelAdapter(parcel).readData();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        new ParcelAdapter(parcel).writeData(this.data);
    }
}
