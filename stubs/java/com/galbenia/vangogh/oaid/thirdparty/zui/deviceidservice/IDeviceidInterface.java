// Stand-in for the Lenovo ZUI device-id AIDL interface that the SDK carries, a vendor's system
// service: the calls the code makes. No such service runs here, so a binder answers only when it
// is an in-process implementation.
package com.galbenia.vangogh.oaid.thirdparty.zui.deviceidservice;

import android.os.IBinder;
import android.os.RemoteException;

public interface IDeviceidInterface {
    boolean isSupport() throws RemoteException;

    String getOAID() throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IDeviceidInterface asInterface(IBinder binder) {
            return binder instanceof IDeviceidInterface ? (IDeviceidInterface) binder : null;
        }
    }
}
