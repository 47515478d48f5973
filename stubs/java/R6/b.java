// Stand-in for OkHttp's EventListener holder under its shrunk name: the listener that hears nothing.
package R6;

import okhttp3.EventListener;

public final class b {
    public static final EventListener d = EventListener.NONE;
}
