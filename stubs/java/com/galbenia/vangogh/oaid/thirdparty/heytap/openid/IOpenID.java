// Stand-in for the HeyTap OpenID AIDL interface that the SDK carries, a vendor's system
// service: the calls the code makes. No such service runs here, so a binder answers only when it
// is an in-process implementation.
package com.galbenia.vangogh.oaid.thirdparty.heytap.openid;

import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenID {
    String getSerID(String packageName, String signature, String type) throws RemoteException;

    final class Stub {
        private Stub() {
        }

        public static IOpenID asInterface(IBinder binder) {
            return binder instanceof IOpenID ? (IOpenID) binder : null;
        }
    }
}
