package app.liveness;

import events.DetectResult;
import events.Supplier;

/**
 * Carries a text and byte payload until build(). A type of 0 gives the request report, 1 gives the
 * response report, and any other value gives the failure report.
 */
public final class ByteArraySupplier implements Supplier {
    public final String text;
    public final byte[] bytes;
    public final int type;

    public ByteArraySupplier(String text, byte[] bytes, int type) {
        this.type = type;
        this.text = text;
        this.bytes = bytes;
    }

    @Override
    public final DetectResult build() {
        switch (this.type) {
            case 0:
                return FaceFlowDetector.captureResult(this.text, this.bytes);
            case 1:
                return FaceFlowDetector.imageResult(this.text, this.bytes);
            default:
                return FaceFlowDetector.bytesResult(this.text, this.bytes);
        }
    }
}
