/*
 * An OaidSource that fetches an advertising identifier from a service in another package.
 * isAvailable checks that the package named in the string table is installed. requestOaid builds
 * an intent for that service and passes it, with the caller's IdCallback, to
 * ServiceBinder.bindAndFetch. It also supplies an IdReader that converts the bound IBinder to
 * IAdvertisingIdService and reads its id.
 */
package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.google.android.gms.ads.identifier.internal.IAdvertisingIdService;

import app.parcel.StringTable;

public class GoogleOaidProvider implements OaidSource {

    private Context context;

    public GoogleOaidProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isAvailable() {
        try {
            // getPackageInfo throws when the package is absent, and the catch turns that into
            // false after logging.
            return context.getPackageManager().getPackageInfo(
                    StringTable.b(1143015555), 0) != null;
        } catch (Throwable t) {
            Logger.logThrowable(t);
            return false;
        }
    }

    @Override
    public void requestOaid(final IdCallback callback) {
        Intent intent = new Intent(StringTable.b(104034624));
        // Setting the package restricts the bind to the service in that package.
        intent.setPackage(StringTable.b(236437680));

        ServiceBinder.bindAndFetch(context, intent, callback, new ServiceBinder.IdReader() {
            @Override
            public String readId(IBinder service) throws RemoteException {
                String oaid;
                IAdvertisingIdService adInterface =
                        IAdvertisingIdService.Stub.asInterface(service);
                if (adInterface == null) {
                    // A null interface is thrown as an error instead of returning a null id.
                    throw new RuntimeException(StringTable.b(659810712));
                }
                // The limit-tracking flag is only logged; the id is read and returned either way.
                if (adInterface.isLimitAdTrackingEnabled(true)) {
                    Logger.log(StringTable.b(1514637575));
                }
                oaid = adInterface.getId();
                return oaid;
            }
        });
    }
}
