// Stand-in for OkHttp's HttpUrl.Builder under its shrunk name: hands on to the okhttp 3.x jar.
// g holds encoded query names and values added since the builder was made.
package R6;

import java.util.List;
import okhttp3.HttpUrl;

public class o_2 {
    private HttpUrl.Builder real;
    public List<String> g;

    public o_2() {
    }

    o_2(HttpUrl.Builder real) {
        this.real = real;
    }

    /** Parses url, against base when given; throws IllegalArgumentException when it isn't an HTTP URL. */
    public o_2 b(p_2 base, String url) {
        HttpUrl parsed = base == null ? HttpUrl.get(url) : base.real.resolve(url);
        if (parsed == null) throw new IllegalArgumentException(url);
        real = parsed.newBuilder();
        return this;
    }

    public p_2 a() {
        for (int i = 0; g != null && i < g.size(); i += 2) real.addEncodedQueryParameter(g.get(i), g.get(i + 1));
        return new p_2(real.build());
    }
}
