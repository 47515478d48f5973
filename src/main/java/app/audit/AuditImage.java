package app.audit;

/** One audit image the session stored: the JPEG as base64, when it was taken, and whether it came after a set delay. */
public class AuditImage {
    public final String base64;
    public final long timestamp;
    public final boolean delayed;

    public AuditImage(String base64, long timestamp, boolean delayed) {
        this.base64 = base64;
        this.timestamp = timestamp;
        this.delayed = delayed;
    }
}
