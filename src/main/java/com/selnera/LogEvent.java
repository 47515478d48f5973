package com.selnera;

import android.content.Context;
import android.provider.Settings;

import java.net.NetworkInterface;

import device.DeviceInfo;

/**
 * The device ids that go with an error report. The IMEI is read with the context of the last
 * other call.
 */
public class LogEvent {
    private static final LogEvent instance = new LogEvent();
    private Context context;

    public static LogEvent getInstance() {
        return instance;
    }

    /** The named interface's hardware address as lower-case hex pairs joined by ':'; null when it has none. */
    public String getMacAddress(Context context, String interfaceName) {
        this.context = context;
        try {
            byte[] mac = NetworkInterface.getByName(interfaceName).getHardwareAddress();
            StringBuilder text = new StringBuilder();
            for (byte b : mac) text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xFF));
            return text.toString();
        } catch (Throwable t) {
            Logger.logError(t);
            return null;
        }
    }

    public String getAndroidId(Context context) {
        this.context = context;
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            Logger.logError(t);
            return null;
        }
    }

    public String getImei() {
        return context == null ? null : ReflectiveIdReader.readImei(context);
    }

    public String getOsVersion() {
        return DeviceInfo.getOsVersion();
    }
}
