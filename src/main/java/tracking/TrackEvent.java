package tracking;

import analytics.EventBuilder;
import events.DetectResult;
import events.Supplier;

/** A plain event of the camera views, by kind: 26, the preview was not started because the resolution is too low. */
public final class TrackEvent implements Supplier {
    private final int kind;

    public TrackEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public DetectResult build() {
        EventBuilder event = new EventBuilder("preview_blocked_resolution_too_low");
        event.put(kind, "kind");
        return event.build();
    }
}
