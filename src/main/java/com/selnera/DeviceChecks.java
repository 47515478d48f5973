package com.selnera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network and permission checks for the collectors and the report cycle. */
public class DeviceChecks {
    public static String logTag = ConstHolder.cachedValue;
    private static final DeviceChecks instance = new DeviceChecks();

    public static DeviceChecks getInstance() {
        return instance;
    }

    /** True when the active network is connected. */
    public boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return network != null && network.isConnected();
        } catch (Throwable t) {
            Logger.logError(t);
            return false;
        }
    }

    /** True when the permission is not granted, or there is no context to ask. */
    public static boolean lacksPermission(Context context, String permission) {
        return context == null || context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }
}
