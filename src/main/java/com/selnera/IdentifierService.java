package com.selnera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.parcel.StringTable;

/**
 * Binder contract with one call, transaction code 1, that takes two strings and returns an int.
 */
public interface IdentifierService extends IInterface {
    int queryCode(String str, String str2) throws RemoteException;

    abstract class IdentifierServiceStub extends Binder implements IdentifierService {
        public static IdentifierService getDefaultImpl() {
            return IdentifierServiceProxy.defaultImpl;
        }

        /**
         * Returns null for a null binder and the local object when the binder lives in this
         * process. Any other binder is wrapped in a proxy that marshals each call.
         */
        public static IdentifierService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(StringTable.get(13780216));
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IdentifierService)) {
                return new IdentifierServiceProxy(iBinder);
            }
            return (IdentifierService) queryLocalInterface;
        }

        public IdentifierServiceStub() {
            // Registering the descriptor lets queryLocalInterface hand this object back to
            // in-process callers instead of a proxy.
            attachInterface(this, StringTable.get(1753734901));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String descriptor = StringTable.get(2042852395);
            // Arguments are read in the order the proxy writes them. The reply holds the
            // no-exception marker first, then the int, which the proxy reads in that order.
            if (i == 1) {
                // Throws SecurityException when the caller's interface token differs from this
                // descriptor.
                parcel.enforceInterface(descriptor);
                int queryCode = queryCode(parcel.readString(), parcel.readString());
                parcel2.writeNoException();
                parcel2.writeInt(queryCode);
                return true;
            } else if (i != 1598968902) {
                // 1598968902 is IBinder.INTERFACE_TRANSACTION
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(descriptor);
                return true;
            }
        }

        public static class IdentifierServiceProxy implements IdentifierService {
            public static IdentifierService defaultImpl;
            private IBinder remote;

            public IdentifierServiceProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public int queryCode(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringTable.get(388412496));
                    data.writeString(str);
                    data.writeString(str2);
                    // When transact returns false and a default implementation is set, the call
                    // goes to that implementation. Without one, the reply is read as is.
                    if (this.remote.transact(1, data, reply, 0) || IdentifierServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return IdentifierServiceStub.getDefaultImpl().queryCode(str, str2);
                } finally {
                    // Both parcels go back to the pool on every path, including a thrown
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
