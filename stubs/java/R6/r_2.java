// Stand-in for OkHttp's MediaType under its shrunk name: the type of the SDK's request bodies,
// opaque bytes, from the okhttp 3.x jar.
package R6;

import okhttp3.MediaType;

public class r_2 {
    public final MediaType real;

    private r_2(MediaType real) {
        this.real = real;
    }

    public static r_2 a() {
        return new r_2(MediaType.get("application/octet-stream"));
    }
}
