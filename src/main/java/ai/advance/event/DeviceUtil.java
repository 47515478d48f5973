package ai.advance.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/** The device facts that go with a liveness request. */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /** The device's ANDROID_ID; null when it can't be read. */
    public static String getDeviceId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The active network's type name (WIFI, MOBILE, ...), or "none" when not connected. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected() ? network.getTypeName() : "none";
    }
}
