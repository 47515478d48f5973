// Stand-in for Play services measurement's generated Parcelable creator of its event parameters
// (kind 2, PriceBundle).
package app.support.bundle;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.PriceBundle;
import app.support.util.ParcelReader;

public final class BundleCreator implements Parcelable.Creator<PriceBundle> {
    public BundleCreator(int kind) {
    }

    @Override
    public PriceBundle createFromParcel(Parcel parcel) {
        Bundle extras = null;
        ParcelReader reader = new ParcelReader(parcel);
        for (int id; (id = reader.next()) >= 0; ) {
            if (id == 2) extras = parcel.readBundle(PriceBundle.class.getClassLoader());
        }
        return new PriceBundle(extras);
    }

    @Override
    public PriceBundle[] newArray(int size) {
        return new PriceBundle[size];
    }
}
