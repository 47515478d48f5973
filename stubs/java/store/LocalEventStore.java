// Stand-in for datatransport's SQLiteEventStore, in memory: an event store and its own guard.
package store;

import java.util.ArrayList;
import java.util.List;

import sync.CriticalSection;
import sync.LockException;

public class LocalEventStore implements EventStore, CriticalSection {
    /** When each event waiting for upload was stored, in milliseconds. */
    public final List<Long> events = new ArrayList<>();
    public long maxAgeMillis = 7L * 24 * 60 * 60 * 1000;

    public synchronized Object runCritical(Work work) throws LockException {
        return work.execute();
    }

    @Override
    public synchronized Object cleanUp() {
        long oldest = System.currentTimeMillis() - maxAgeMillis;
        int before = events.size();
        events.removeIf(time -> time < oldest);
        return before - events.size();
    }
}
