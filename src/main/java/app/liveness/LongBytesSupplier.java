package app.liveness;

import events.DetectResult;
import events.Supplier;

/**
 * A type of 0 gives the FailedFaceThread timed report, and any other value gives the
 * FaceFlowDetector timed report.
 */
public final class LongBytesSupplier implements Supplier {
    public final byte[] bytes;
    public final long value;
    public final int type;

    public LongBytesSupplier(byte[] bytes, long value, int type) {
        this.type = type;
        this.value = value;
        this.bytes = bytes;
    }

    @Override
    public final DetectResult build() {
        switch (this.type) {
            case 0:
                return FailedFaceThread.timedResult(this.value, this.bytes);
            default:
                return FaceFlowDetector.timedResult(this.value, this.bytes);
        }
    }
}
