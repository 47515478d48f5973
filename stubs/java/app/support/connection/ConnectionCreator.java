// Stand-in for Play services' generated Parcelable creator of its connection record (kind 4,
// ConnectionInfo).
package app.support.connection;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ConnectionInfo;
import app.support.util.ParcelReader;

public final class ConnectionCreator implements Parcelable.Creator<ConnectionInfo> {
    public ConnectionCreator(int kind) {
    }

    @Override
    public ConnectionInfo createFromParcel(Parcel parcel) {
        int slot = 0;
        IBinder token = null, callback = null;
        PendingIntent intent = null;
        String packageName = null;
        ParcelReader reader = new ParcelReader(parcel);
        for (int id; (id = reader.next()) >= 0; ) {
            switch (id) {
                case 1: slot = parcel.readInt(); break;
                case 2: token = parcel.readStrongBinder(); break;
                case 3: callback = parcel.readStrongBinder(); break;
                case 4: intent = PendingIntent.CREATOR.createFromParcel(parcel); break;
                case 6: packageName = parcel.readString(); break;
                default: break;
            }
        }
        return new ConnectionInfo(slot, token, callback, intent, packageName);
    }

    @Override
    public ConnectionInfo[] newArray(int size) {
        return new ConnectionInfo[size];
    }
}
