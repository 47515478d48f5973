// Stand-in for a Play Integrity internal request type that RequestWrapper holds. Nothing reads it.
package integrity;

public final class LogEvent {
}
