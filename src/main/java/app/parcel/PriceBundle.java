/*
 * Wraps a Bundle, reads its value and currency entries, iterates over its keys through a
 * KeyIterator, and writes a copy of the Bundle into a Parcel as field 2.
 */
package app.parcel;

import app.support.bundle.BundleCreator;
import app.support.util.KeyIterator;
import app.support.util.ParcelWriter;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

public final class PriceBundle extends AbstractParcelable implements Iterable {
    public final Bundle extras;
    public static final Parcelable.Creator<PriceBundle> CREATOR;

    public PriceBundle(final Bundle extras) {
        super(0);
        this.extras = extras;
    }

    @Override
    public final Iterator iterator() {
        KeyIterator keyIterator = new KeyIterator();
        keyIterator.keys = this.extras.keySet().iterator();
        return keyIterator;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        final int start = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeBundle(parcel, 2, this.copyExtras());
        ParcelWriter.finishObject(parcel, start);
    }

    public final Bundle copyExtras() {
        return new Bundle(this.extras);
    }

    public final Double getValue() {
        // Bundle.getDouble returns 0.0 when the key is absent or holds another type, so this boxed
        // result is never null; a missing value reads as 0.0.
        return this.extras.getDouble("value");
    }

    static {
        CREATOR = new BundleCreator(2);
    }

    public final String getCurrency() {
        // Returns null when the key is absent.
        return this.extras.getString("currency");
    }

    @Override
    public final String toString() {
        return this.extras.toString();
    }
}
