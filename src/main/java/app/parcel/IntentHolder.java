/*
 * Wraps a single PendingIntent and writes it into a Parcel as field 1 of one object frame, passing
 * the caller's flags through to writeParcelable.
 */
package app.parcel;

import app.support.common.SharedCreator;
import app.support.util.ParcelWriter;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class IntentHolder extends AbstractParcelable {
    public final PendingIntent pendingIntent;

    @NonNull
    public static final Parcelable.Creator<IntentHolder> CREATOR = new SharedCreator(18);

    public IntentHolder(PendingIntent pendingIntent) {
        super(0);
        this.pendingIntent = pendingIntent;
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags) {

        // finishObject must receive the value that beginObject returns here; it closes the object
        // after its single field.
        int start = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeParcelable(dest, 1, this.pendingIntent, flags);
        ParcelWriter.finishObject(dest, start);
    }
}
