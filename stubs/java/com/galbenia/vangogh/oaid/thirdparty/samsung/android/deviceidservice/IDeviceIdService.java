// Stand-in for the Samsung device-id AIDL interface that the SDK carries, a vendor's system
// service: the calls the code makes. No such service runs here, so a binder answers only when it
// is an in-process implementation.
package com.galbenia.vangogh.oaid.thirdparty.samsung.android.deviceidservice;

import android.os.IBinder;
import android.os.RemoteException;

public interface IDeviceIdService {
    String getOAID() throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IDeviceIdService asInterface(IBinder binder) {
            return binder instanceof IDeviceIdService ? (IDeviceIdService) binder : null;
        }
    }
}
