// Stand-in for datatransport's SynchronizationException: the guard's lock could not be taken.
package sync;

public class LockException extends Exception {
    public LockException(String message) {
        super(message);
    }
}
