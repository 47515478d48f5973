package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.zui.deviceidservice.IDeviceidInterface;

import app.parcel.StringTable;

/**
 * Same pattern as AsusOaidSource, but the service is addressed by package and class name on an
 * intent with no action.
 */
public class ZuiOaidSource implements OaidSource {
    private Context context;

    public ZuiOaidSource(Context context) {
        this.context = context;
    }

    @Override
    public void requestOaid(IdCallback idCallback) {
        Intent intent = new Intent();
        intent.setClassName(StringTable.get(1092733193), StringTable.get(691274143));
        ServiceBinder.bindAndFetch(this.context, intent, idCallback, new ServiceBinder.IdReader() {
            @Override
            public String readId(IBinder iBinder) throws RemoteException {
                IDeviceidInterface asInterface = IDeviceidInterface.Stub.asInterface(iBinder);
                if (asInterface == null) {
                    throw new RuntimeException(StringTable.get(1754392934));
                } else if (asInterface.isSupport()) {
                    return asInterface.getOAID();
                } else {
                    throw new RuntimeException(StringTable.get(516111267));
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        try {
            // A missing package makes getPackageInfo throw, and the catch reports that as false.
            return this.context.getPackageManager().getPackageInfo(StringTable.get(452094820), 0) != null;
        } catch (Throwable th) {
            Logger.error(th);
            return false;
        }
    }
}
