package app.handler;

import android.content.Context;
import android.os.Build;

import device.DeviceInfo;

import org.json.JSONObject;

/** The device and app facts a session report starts from. */
public class SystemInfo {
    private final Context context;
    public final int version;

    public SystemInfo(Context context, int version) {
        this.context = context;
        this.version = version;
    }

    public static int cpuCores() {
        return DeviceInfo.getCpuCount();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            json.put("package", context == null ? null : context.getPackageName());
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("cpuCores", cpuCores());
        } catch (Exception e) {
            // the facts put so far stay
        }
        return json;
    }
}
