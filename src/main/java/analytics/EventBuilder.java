package analytics;

import events.DetectResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/** Builds one telemetry event from a name and its properties, put value first. */
public class EventBuilder {
    private final String name;
    private final HashMap<String, Object> params = new HashMap<>();
    public boolean immediate;

    public EventBuilder(String name) {
        this.name = name;
    }

    public void put(Object value, String key) {
        params.put(key, value);
    }

    /** Adds every entry of the object; nothing for null. */
    public void addJson(JSONObject json) {
        if (json == null) return;
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.opt(key));
        }
    }

    public DetectResult build() {
        DetectResult result = new DetectResult();
        result.name = name;
        result.params = params;
        result.immediate = immediate;
        return result;
    }
}
