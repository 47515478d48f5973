package app.liveness;

import telemetry.DetectResult;
import telemetry.Supplier;

/**
 * A type of 0 gives the RequestSenderTask timed report, and any other value gives the
 * RequestSender timed report.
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
    public final DetectResult call() {
        switch (this.type) {
            case 0:
                return RequestSenderTask.timedReportOf(this.value, this.bytes);
            default:
                return RequestSender.timedReportOf(this.value, this.bytes);
        }
    }
}
