// Stand-in for OkHttp's internal Util under its shrunk name: the default timeout, checked by the
// okhttp 3.x jar.
package S6;

import java.util.concurrent.TimeUnit;
import okhttp3.internal.Util;

public final class c_2 {
    public static int c() {
        return Util.checkDuration("timeout", 10, TimeUnit.SECONDS);
    }
}
