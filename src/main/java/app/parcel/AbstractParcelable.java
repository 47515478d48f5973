package app.parcel;

import android.os.Parcelable;

/**
 * Base class for the parcelable records in this package.
 */
public abstract class AbstractParcelable implements Parcelable {

    public AbstractParcelable() {
    }

    /**
     * This is final, so no subclass can report file descriptors in its contents.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    public AbstractParcelable(int i) {
    }
}
