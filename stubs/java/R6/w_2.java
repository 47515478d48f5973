// Stand-in for OkHttp's RealCall under its shrunk name: runs the request on the okhttp 3.x jar.
package R6;

import java.io.IOException;
import okhttp3.EventListener;

public class w_2 {
    private final t_2 client;
    private final x_2 request;
    public EventListener d;

    public w_2(t_2 client, x_2 request) {
        this.client = client;
        this.request = request;
    }

    public z_2 a() throws IOException {
        return new z_2(client.client.newCall(request.real).execute());
    }
}
