package device;

import android.os.Build;

/** Facts about the device. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
