/*
 * An OaidSource that reads an OAID from a device-id service in another package. isAvailable
 * reports whether the package named in the string table is installed. requestOaid targets the
 * service by explicit package and class names. It passes ServiceBinder.bindAndFetch an IdReader
 * that converts the IBinder to IDeviceIdService and calls getOAID.
 */
package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.samsung.android.deviceidservice.IDeviceIdService;

import app.parcel.StringTable;

public class SamsungOaidProvider implements OaidSource {

    private Context context;

    public SamsungOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        try {
            // Flags of 0 request no extra package details; a missing package throws and is logged
            // and returned as false.
            return context.getPackageManager().getPackageInfo(
                    StringTable.b(2071576000), 0) != null;
        } catch (Throwable t) {
            Logger.logThrowable(t);
            return false;
        }
    }

    @Override
    public void requestOaid(final IdCallback callback) {
        Intent intent = new Intent();
        String className = StringTable.b(79099962);
        // Package and class name together make the intent explicit, so the bind reaches only that
        // component.
        intent.setClassName(StringTable.b(1988737541), className);

        ServiceBinder.bindAndFetch(context, intent, callback, new ServiceBinder.IdReader() {
            @Override
            public String readId(IBinder service) throws RemoteException {
                String oaid;

                IDeviceIdService dps = IDeviceIdService.Stub.asInterface(service);
                // A null interface becomes a RuntimeException rather than a null id; the OAID from
                // getOAID is returned unchanged.
                if (dps == null) {
                    throw new RuntimeException(StringTable.b(1480007164));
                }
                oaid = dps.getOAID();

                return oaid;
            }
        });
    }
}
