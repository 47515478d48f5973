// Stand-in for OkHttp's OkHttpClient under its shrunk name: hands on to the okhttp 3.x jar.
package R6;

import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public class t_2 {
    public final OkHttpClient client;

    public t_2() {
        client = new OkHttpClient();
    }

    public t_2(s_2 builder) {
        OkHttpClient.Builder real = builder.base.client.newBuilder()
                .connectTimeout(builder.u, TimeUnit.MILLISECONDS)
                .readTimeout(builder.v, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.w, TimeUnit.MILLISECONDS);
        if (builder.q != null) real.dns(builder.q);
        client = real.build();
    }
}
