/*
 * Bundles a slot number, two binder references, a PendingIntent and a package name, and writes
 * them into a Parcel as numbered fields in one object frame. The binders go through writeBinder
 * rather than writeParcelable. Field 5 is never written, so the package name sits at field 6.
 */
package app.parcel;

import app.support.connection.ConnectionCreator;
import app.support.util.ParcelWriter;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConnectionInfo extends AbstractParcelable {
    public final int slot;
    public final IBinder token;
    public final IBinder callback;
    public final PendingIntent intent;
    public final String packageName;

    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new ConnectionCreator(4);

    public ConnectionInfo(
            int slot,
            IBinder token,
            IBinder callback,
            PendingIntent pendingIntent,
            String packageName
    ) {
        super(0);
        this.slot = slot;
        this.token = token;
        this.callback = callback;
        this.intent = pendingIntent;
        this.packageName = packageName;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int start = ParcelWriter.beginObject(dest, 20293);
        // The slot is written as a header for field 1 with width 4, followed by the raw int.
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(slot);
        ParcelWriter.writeBinder(dest, 2, token);
        ParcelWriter.writeBinder(dest, 3, callback);
        ParcelWriter.writeParcelable(dest, 4, intent, flags);
        ParcelWriter.writeString(dest, 6, packageName);
        ParcelWriter.finishObject(dest, start);
    }
}
