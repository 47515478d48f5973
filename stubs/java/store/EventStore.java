// Stand-in for datatransport's EventStore: the events waiting for upload.
package store;

public interface EventStore {
    /** Drops the events too old to send; answers how many were dropped. */
    Object cleanUp();
}
