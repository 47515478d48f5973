// Stand-in for datatransport's TransportBackend: the backend that a factory made for one name,
// with the context it was made from.
package transport;

public final class TransportBackend {
    public final CreationContext context;

    public TransportBackend(CreationContext context) {
        this.context = context;
    }
}
