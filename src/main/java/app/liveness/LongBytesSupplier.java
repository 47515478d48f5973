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

    public LongBytesSupplier(byte[] bArr, long j, int i) {
        this.type = i;
        this.value = j;
        this.bytes = bArr;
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
