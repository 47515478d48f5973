package ai.advance.event;

import android.content.Context;

import app.handler.SystemInfo;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;

import org.json.JSONObject;

/** The base of a session report: the SDK's name and version and the device facts, under the report's key. */
public class BaseInfoReport {
    private final Context context;
    private final String name;
    private final String version;
    public SystemInfo systemInfo;

    public BaseInfoReport(Context context, String name, String version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public JSONObject create() throws Exception {
        JSONObject info = new JSONObject();
        info.put("name", name);
        info.put("version", version);
        info.put("deviceId", DeviceIdentity.getDeviceId(context));
        // SessionTracker.createReport reads the device facts under these two keys
        JSONObject body = new JSONObject();
        body.put(FaceNativeBridge.resolve(StringTable.lookup(1827225045)), systemInfo == null ? info : systemInfo.toJson().put("sdk", info));
        return new JSONObject().put(FaceNativeBridge.resolve(StringTable.lookup(608341617)), body);
    }
}
