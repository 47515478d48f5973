package app.sdk.views;

import analytics.EventBuilder;
import events.DetectResult;
import events.Supplier;

/** The event of a camera being chosen (kind 0) or its preview being started (kind 1). */
public final class CameraEvent implements Supplier {
    private final int cameraId;
    private final int kind;

    public CameraEvent(int cameraId, int kind) {
        this.cameraId = cameraId;
        this.kind = kind;
    }

    @Override
    public DetectResult build() {
        EventBuilder event = new EventBuilder(kind == 0 ? "camera_select" : "camera_preview_start");
        event.put(cameraId, "cameraId");
        return event.build();
    }
}
