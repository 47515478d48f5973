package app.liveness;

import events.DetectResult;
import events.Supplier;

public final class KeyedTask implements Supplier {
    public final String key;
    public final int mode;

    public KeyedTask(String key, int mode) {
        this.mode = mode;
        this.key = key;
    }

    @Override
    public final DetectResult build() {
        // Modes 0 and 1 pick their own factories; every other value, negative included, goes to
        // LivenessController.
        return switch (this.mode) {
            case 0 -> TrackingUploader.ImagesUploadTask.buildStartedPayload(this.key);
            case 1 -> AuthThread.createPayloadRequest(this.key);
            default -> LivenessController.messageResultOf(this.key);
        };
    }
}
