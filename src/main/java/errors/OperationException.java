package errors;

/** A failed operation; the message names what failed. */
public class OperationException extends RuntimeException {
    public OperationException(String message) {
        super(message);
    }
}
