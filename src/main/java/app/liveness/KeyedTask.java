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
        int mode = this.mode;
        String key = this.key;
        // Modes 0 and 1 pick their own factories; every other value, negative included, goes to
        // LivenessController.
        return switch (mode) {
            case 0 -> TrackingUploader.ImagesUploadTask.buildStartedPayload(key);
            case 1 -> AuthThread.createPayloadRequest(key);
            default -> LivenessController.messageResultOf(key);
        };
    }
}
