package com.selnera;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.galbenia.vangogh.oaid.thirdparty.asus.msa.SupplementaryDID.IDidAidlInterface;

import app.parcel.StringTable;

/**
 * Gets the identifier by binding to a service through an explicit component and querying it over
 * its AIDL interface.
 */
public class AsusOaidSource implements OaidSource {
    private Context context;

    public AsusOaidSource(Context context) {
        this.context = context;
    }

    @Override
    public void requestOaid(IdCallback idCallback) {
        Intent intent = new Intent(StringTable.get(690367875));
        intent.setComponent(new ComponentName(StringTable.get(1363278765), StringTable.get(1795442055)));
        ServiceBinder.bindAndFetch(this.context, intent, idCallback, new ServiceBinder.IdReader() {
            @Override
            public String readId(IBinder iBinder) throws RemoteException {
                IDidAidlInterface asInterface = IDidAidlInterface.Stub.asInterface(iBinder);
                if (asInterface == null) {
                    throw new RuntimeException(StringTable.get(1957048634));
                } else if (asInterface.isSupport()) {
                    return asInterface.getOAID();
                } else {
                    throw new RuntimeException(StringTable.get(400286876));
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        try {
            // getPackageInfo throws for a package that is not installed, and the catch reports
            // that as false.
            return this.context.getPackageManager().getPackageInfo(StringTable.get(1513303501), 0) != null;
        } catch (Throwable th) {
            Logger.error(th);
            return false;
        }
    }
}
