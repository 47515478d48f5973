/*
 * Supplies a tracked event whose name and properties come from a caller's map, for
 * TelemetryMonitor's map-based track overloads.
 */
package aai.telemetry;

import events.DetectResult;

import events.Supplier;

import java.util.HashMap;
import java.util.Map;

public final class MapEventBuilder implements Supplier {
    public final String name;
    public final Map properties;
    /**
     * Is 0 from track(name, map) and 1 from track(name, map, logger); build treats both the same.
     */
    public final int type;

    public MapEventBuilder(String name, Map properties, int type) {
        this.type = type;
        this.name = name;
        this.properties = properties;
    }

    @Override
    public final DetectResult build() {
        // Both branches produce the same result, so the type makes no difference to the event.
        switch (this.type) {
            case 0: {
                // String.valueOf turns a null name into the text "null" rather than leaving it
                // null.
                String eventName = String.valueOf(this.name);
                HashMap map = new HashMap();
                // Copying means later edits to the caller's map do not change the event; a null
                // properties map makes putAll throw.
                map.putAll(this.properties);
                DetectResult detectResult = new DetectResult();
                detectResult.name = eventName;
                detectResult.properties = map;
                // With upload false, trackSync passes false to requestUpload for these events.
                detectResult.upload = false;
                return detectResult;
            }
            default: {
                String eventName = String.valueOf(this.name);
                HashMap map = new HashMap();
                map.putAll(this.properties);
                DetectResult detectResult = new DetectResult();
                detectResult.name = eventName;
                detectResult.properties = map;
                detectResult.upload = false;
                return detectResult;
            }
        }
    }
}
