// Stand-in for the ASUS MSA device-id AIDL interface that the SDK carries, a vendor's system
// service: the calls the code makes. No such service runs here, so a binder answers only when it
// is an in-process implementation.
package com.galbenia.vangogh.oaid.thirdparty.asus.msa.SupplementaryDID;

import android.os.IBinder;
import android.os.RemoteException;

public interface IDidAidlInterface {
    boolean isSupport() throws RemoteException;

    String getOAID() throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IDidAidlInterface asInterface(IBinder binder) {
            return binder instanceof IDidAidlInterface ? (IDidAidlInterface) binder : null;
        }
    }
}
