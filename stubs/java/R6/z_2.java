// Stand-in for OkHttp's Response under its shrunk name: the code, headers and body of an okhttp
// 3.x response, whose body is read at once so the connection is freed.
package R6;

import java.io.IOException;
import okhttp3.Response;

public class z_2 {
    public final int c;
    public final n_2 f;
    public final Body g;
    private final String text;

    z_2(Response response) throws IOException {
        c = response.code();
        f = new n_2(response.headers());
        text = response.toString();
        try (Response r = response) {
            g = new Body(r.body() == null ? new byte[0] : r.body().bytes());
        }
    }

    @Override
    public String toString() {
        return text;
    }

    /** The response body (OkHttp's ResponseBody). */
    public static final class Body {
        private final byte[] bytes;

        Body(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] a() {
            return bytes;
        }

        /** Closes the body; this one was read and closed when the response came. */
        public void close() {
        }
    }
}
