// Stand-in for datatransport's CreationContext: what a backend is made from, its name included.
package transport;

import android.content.Context;

import time.Clock;
import ui.TintConstants;

public final class CreationContext {
    public final Context context;
    public final TintConstants wallClock;
    public final Clock monotonicClock;
    public final String name;

    public CreationContext(Context context, TintConstants wallClock, Clock monotonicClock, String name) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.name = name;
    }
}
