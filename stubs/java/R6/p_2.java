// Stand-in for OkHttp's HttpUrl under its shrunk name: hands on to the okhttp 3.x jar.
package R6;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import okhttp3.HttpUrl;

public class p_2 {
    public final HttpUrl real;

    p_2(HttpUrl real) {
        this.real = real;
    }

    public o_2 g() {
        return new o_2(real.newBuilder());
    }

    /** HttpUrl.canonicalize: percent-encodes input[pos, limit) as the flags say, with the jar's own code. */
    public static String a(String input, int pos, int limit, String encodeSet, boolean alreadyEncoded,
            boolean strict, boolean plusIsSpace, boolean asciiOnly) {
        try {
            Method canonicalize = HttpUrl.class.getDeclaredMethod("canonicalize", String.class, int.class, int.class,
                    String.class, boolean.class, boolean.class, boolean.class, boolean.class, Charset.class);
            canonicalize.setAccessible(true);
            return (String) canonicalize.invoke(null, input, pos, limit, encodeSet, alreadyEncoded, strict, plusIsSpace, asciiOnly, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
