// Stand-in for datatransport's SynchronizationGuard and its CriticalSection: the guard runs one
// piece of work at a time.
package sync;

public interface CriticalSection {
    interface Work {
        Object execute();
    }
}
