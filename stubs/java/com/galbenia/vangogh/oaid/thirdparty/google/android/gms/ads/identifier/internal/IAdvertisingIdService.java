// Stand-in for the Play services advertising-id AIDL interface that the SDK carries, a vendor's system
// service: the calls the code makes. No such service runs here, so a binder answers only when it
// is an in-process implementation.
package com.galbenia.vangogh.oaid.thirdparty.google.android.gms.ads.identifier.internal;

import android.os.IBinder;
import android.os.RemoteException;

public interface IAdvertisingIdService {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean defaultHint) throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IAdvertisingIdService asInterface(IBinder binder) {
            return binder instanceof IAdvertisingIdService ? (IAdvertisingIdService) binder : null;
        }
    }
}
