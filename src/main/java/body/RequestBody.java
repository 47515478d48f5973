package body;

/** A request's body; HttpClient records its size. */
public abstract class RequestBody {
    public abstract int size();
}
