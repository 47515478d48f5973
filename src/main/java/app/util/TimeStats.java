package app.util;

import java.util.concurrent.atomic.AtomicLong;

/** Running totals of timings in milliseconds: count, sum, the last time seen and a rate. */
public class TimeStats {
    public long totalMillis;
    public long lastMillis;
    public float rate;
    public final AtomicLong counter = new AtomicLong();

    public void record(int millis) {
        totalMillis += millis;
        counter.incrementAndGet();
    }

    public void add(int millis) {
        record(millis);
    }

    /** The mean, 0 before anything was counted. */
    public float average() {
        long count = counter.get();
        return count == 0 ? 0f : (float) totalMillis / count;
    }
}
