package ai.advance.event;

import android.content.Context;

import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;

import org.json.JSONObject;

/**
 * A session's event report: what the session adds by key, with the SDK's name and versions, under
 * the report's key. Subclasses give the native versions.
 */
public abstract class SdkEventReport {
    protected final Context context;
    private final String name;
    private final String sdkVersion;
    private final JSONObject events = new JSONObject();

    public SdkEventReport(Context context, String name, String sdkVersion) {
        this.context = context;
        this.name = name;
        this.sdkVersion = sdkVersion;
    }

    public String getNativeModelVersion() {
        return null;
    }

    public String getParamVersion() {
        return null;
    }

    public String getSoVersion() {
        return null;
    }

    public synchronized void addEventInfo(String key, Object value) {
        try {
            events.put(key, value);
        } catch (Exception e) {
            // a null key or a value JSON can't hold is left out
        }
    }

    public synchronized JSONObject create() {
        JSONObject body = new JSONObject();
        try {
            for (java.util.Iterator<String> keys = events.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.put(key, events.get(key));
            }
            body.put("name", name);
            body.put("sdkVersion", sdkVersion);
            body.put("modelVersion", getNativeModelVersion());
            body.put("paramVersion", getParamVersion());
            body.put("soVersion", getSoVersion());
            return new JSONObject().put(FaceNativeBridge.resolve(StringTable.lookup(608341617)), body);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
