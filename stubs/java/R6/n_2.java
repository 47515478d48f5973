// Stand-in for OkHttp's Headers under its shrunk name: hands on to the okhttp 3.x jar, whose
// Headers.of checks a name and a value.
package R6;

import java.util.List;
import java.util.Map;
import okhttp3.Headers;

public class n_2 {
    final Headers real;

    n_2(Headers real) {
        this.real = real;
    }

    public static void a(String name) {
        Headers.of(name, "");
    }

    public static void b(String value, String name) {
        Headers.of(name, value);
    }

    public Map<String, List<String>> g() {
        return real.toMultimap();
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
