package app.sdk.views;

import analytics.EventBuilder;
import events.DetectResult;
import events.Supplier;
import store.EventStore;
import sync.CriticalSection;

/**
 * Kind 0: the event of a capture-camera frame (the bridge's frame count). Kind 9: the event
 * store's clean-up, run inside its critical section before an upload.
 */
public final class CallbackTask implements Supplier, CriticalSection.Work {
    private final int kind;
    private final Object target;

    public CallbackTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public DetectResult build() {
        EventBuilder event = new EventBuilder("capture_camera_frame");
        event.put(((MaxAreaSizeSelector) ((LivenessEventBridge) target).view).frameCount, "frame");
        return event.build();
    }

    @Override
    public Object execute() {
        return ((EventStore) target).cleanUp();
    }
}
