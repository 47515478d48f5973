package events;

import java.util.HashMap;
import java.util.Map;

/**
 * A telemetry event: its name, its properties and whether it asks for an upload at once. The
 * builders across the SDK write these three under several field names; name(), properties() and
 * upload() read whichever one a builder set.
 */
public class DetectResult {
    public String name;
    public String eventName;
    public String action;
    public String type;

    public HashMap properties;
    public Map params;

    public boolean upload;
    public boolean flag;
    public boolean complete;
    public boolean async;
    public boolean immediate;
    public boolean sendImmediately;
    public boolean retry;
    public boolean persistent;
    public boolean ready;
    public boolean enabled;

    public String name() {
        return name != null ? name : eventName != null ? eventName : action != null ? action : type;
    }

    public HashMap properties() {
        if (properties != null || params == null) return properties;
        return params instanceof HashMap ? (HashMap) params : new HashMap(params);
    }

    public boolean upload() {
        return upload || flag || complete || async || immediate || sendImmediately || retry || persistent || ready || enabled;
    }
}
