package ai.advance.event;

/** A crash recorder; defaultHandler is the handler that was installed before the SDK's, to hand crashes on to. */
public abstract class CrashHandler {
    public static Thread.UncaughtExceptionHandler defaultHandler;
}
