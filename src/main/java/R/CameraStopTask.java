package R;

import analytics.EventBuilder;
import app.liveness.SdkTelemetryReporter;
import app.sdk.views.DetectorTask;
import app.sdk.views.LivenessPreviewView;
import app.sdk.views.MaxAreaSizeSelector;
import events.DetectResult;
import events.Supplier;

/**
 * Two roles. Run after the capture camera closed: its view leaves the preview, the reason is
 * tracked and the follow-up task runs. As an event: the ids of the session before a new start.
 */
public final class CameraStopTask implements Runnable, Supplier {
    private final LivenessPreviewView preview;
    private final MaxAreaSizeSelector camera;
    private final DetectorTask onStopped;
    private final String[] values;

    public CameraStopTask(LivenessPreviewView preview, MaxAreaSizeSelector camera, String reason, DetectorTask onStopped) {
        this.preview = preview;
        this.camera = camera;
        this.onStopped = onStopped;
        this.values = new String[] {reason};
    }

    public CameraStopTask(String sessionId, String livenessId, String signatureId, String errorCode) {
        this.preview = null;
        this.camera = null;
        this.onStopped = null;
        this.values = new String[] {sessionId, livenessId, signatureId, errorCode};
    }

    @Override
    public void run() {
        preview.post(() -> preview.removeView(camera));
        SdkTelemetryReporter.getInstance().track(values[0]);
        if (onStopped != null) onStopped.run();
    }

    @Override
    public DetectResult build() {
        EventBuilder event = new EventBuilder("liveness_start");
        event.put(values[0], "lastSessionId");
        event.put(values[1], "lastLivenessId");
        event.put(values[2], "signatureId");
        event.put(values[3], "lastErrorCode");
        return event.build();
    }
}
