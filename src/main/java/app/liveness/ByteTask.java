/*
 * Holds two ints and a payload until build() is called: mode 0 yields a rate result from a String
 * payload, and any other mode a frame-capture request from a byte array.
 */
package app.liveness;

import events.DetectResult;
import events.Supplier;

import java.io.Serializable;

public final class ByteTask implements Supplier {
    public final int first;
    public final int second;
    public final Serializable payload;
    /**
     * The caller must match mode to the payload type, since build() casts payload by mode alone.
     */
    public final int mode;

    public ByteTask(int first, int second, Serializable payload, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.payload = payload;
    }

    @Override
    public final DetectResult build() {
        switch (mode) {
            case 0:
                return LivenessController.rateResultOf(first, second, (String) payload);
            default:
                return FrameCapture.createRequest(first, second, (byte[]) payload);
        }
    }
}
