package video;

/** One NV21 camera frame and when it arrived, in milliseconds. */
public class Frame {
    public final long timestampMs;
    public final byte[] nv21;

    public Frame(long timestampMs, byte[] nv21) {
        this.timestampMs = timestampMs;
        this.nv21 = nv21;
    }
}
