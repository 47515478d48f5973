package com.selnera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.galbenia.vangogh.oaid.thirdparty.uodis.opendevice.aidl.OpenDeviceIdentifierService;

import app.parcel.StringTable;

/**
 * Supplies a device identifier from a global setting, or failing that by binding to a system
 * service.
 */
public class OaidProvider implements OaidSource {
	private Context context;
    private String servicePackage;

	public OaidProvider(Context context) {
		super();
		this.context = context;
	}

    /**
     * Sets servicePackage, which requestOaid's bind intent targets, so this should run first.
     */
    @Override
    public boolean isAvailable() {
        try {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager.getPackageInfo(StringTable.decode(459112515), 0) != null) {
                servicePackage = StringTable.decode(459112515);
                return true;
            } else if(packageManager.getPackageInfo(StringTable.decode(517966177), 0) != null) {
                servicePackage = StringTable.decode(517966177);
                return true;
            } else if(packageManager.getPackageInfo(StringTable.decode(1448926773), 0) != null) {
                servicePackage = StringTable.decode(1448926773);
                return true;
            }
            servicePackage = StringTable.decode(495082944);
            return false;
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
		}
		return false;
	}

	@Override
	public void requestOaid(IdCallback IdCallback) {
		try {
			// A non-empty setting wins. If the callback itself throws, the service is not tried.
			String settingID = Settings.Global.getString(context.getContentResolver(), StringTable.decode(1832362906));
            if (StringUtils.isNotEmpty(settingID)) {
                try {
                    IdCallback.onId(settingID);
                    return;
                } catch (Throwable th) {
					com.selnera.Logger.logError(th);
					return;
				}
			}
        } catch (Throwable th) {
			com.selnera.Logger.logError(th);
		}
        Intent serviceIntent = new Intent(StringTable.decode(1131236670));
        serviceIntent.setPackage(this.servicePackage);
        ServiceBinder.bindAndFetch(context, serviceIntent, IdCallback, new com.selnera.ServiceBinder.IdReader() {
			@Override
			public String readId(IBinder iBinder) throws RemoteException {
                OpenDeviceIdentifierService openDeviceIdentifierService = OpenDeviceIdentifierService.Stub.asInterface(iBinder);
                // When tracking is limited, binding fails with an exception instead of returning
                // the identifier.
                if (openDeviceIdentifierService.isOaidTrackLimited()) {
                    throw new RuntimeException(StringTable.decode(1823538091));
                }
                return openDeviceIdentifierService.getOaid();
			}
		});


	}

}
