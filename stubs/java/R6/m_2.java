// Stand-in for OkHttp's Headers.Builder under its shrunk name: hands on to the okhttp 3.x jar.
package R6;

import okhttp3.Headers;

public class m_2 {
    public final Headers.Builder real = new Headers.Builder();

    public m_2 a(String name, String value) {
        real.add(name, value);
        return this;
    }
}
