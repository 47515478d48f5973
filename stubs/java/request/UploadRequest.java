// Stand-in for datatransport's TransportContext: which backend's events an upload sends.
package request;

public class UploadRequest {
    public final String backend;

    public UploadRequest(String backend) {
        this.backend = backend;
    }
}
