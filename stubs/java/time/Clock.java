// Stand-in for a renamed datatransport class that, as kind 16, is its uptime clock. Nothing reads
// the time.
package time;

public final class Clock {
    public Clock(int kind) {
    }
}
