// Stand-in for datatransport's CreationContextFactory: the context and clocks that every backend
// gets.
package transport;

import android.content.Context;

import time.Clock;
import ui.TintConstants;

public final class TransportComponents {
    public final Context context;
    public final TintConstants constants;
    public final Clock clock;

    public TransportComponents(Context context, TintConstants constants, Clock clock) {
        this.context = context;
        this.constants = constants;
        this.clock = clock;
    }
}
