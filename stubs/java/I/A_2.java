// Stand-in for OkHttp's RequestBody under its shrunk name: hands on to the okhttp 3.x jar.
package I;

import R6.r_2;
import okhttp3.RequestBody;

public class A_2 {
    public final RequestBody real;

    private A_2(RequestBody real) {
        this.real = real;
    }

    public static A_2 f(r_2 type, byte[] content) {
        return new A_2(RequestBody.create(type == null ? null : type.real, content));
    }
}
