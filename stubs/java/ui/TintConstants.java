// Stand-in for a renamed datatransport class that, as kind 17, is its wall-time clock. Nothing reads
// the time.
package ui;

public final class TintConstants {
    public TintConstants(int kind) {
    }
}
