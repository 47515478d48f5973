package settings;

/** Init options whose init also logs a step on the native side. */
public class ExtendedInitOptions extends InitOptions {
}
