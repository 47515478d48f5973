// Stand-in for OkHttp's Request under its shrunk name: hands on to the okhttp 3.x jar.
package R6;

import okhttp3.Request;

public class x_2 {
    public final Request real;

    public x_2(Request real) {
        this.real = real;
    }
}
