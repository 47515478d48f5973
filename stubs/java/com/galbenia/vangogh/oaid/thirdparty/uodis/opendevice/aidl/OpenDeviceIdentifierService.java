// Stand-in for the Huawei open-device-identifier AIDL interface that the SDK carries, a vendor's system
// service: the calls the code makes. No such service runs here, so a binder answers only when it
// is an in-process implementation.
package com.galbenia.vangogh.oaid.thirdparty.uodis.opendevice.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface OpenDeviceIdentifierService {
    String getOaid() throws RemoteException;

    boolean isOaidTrackLimited() throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static OpenDeviceIdentifierService asInterface(IBinder binder) {
            return binder instanceof OpenDeviceIdentifierService ? (OpenDeviceIdentifierService) binder : null;
        }
    }
}
