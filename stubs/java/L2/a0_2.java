// Stand-in for OkHttp's Request.Builder under its shrunk name: hands on to the okhttp 3.x jar.
package L2;

import I.A_2;
import R6.m_2;
import R6.p_2;
import R6.x_2;
import okhttp3.Request;

public class a0_2 {
    private final Request.Builder real = new Request.Builder();
    public Object c = new m_2();
    public p_2 a;

    public a0_2 j(String method, A_2 body) {
        real.method(method, body == null ? null : body.real);
        return this;
    }

    public x_2 c() {
        return new x_2(real.url(a.real).headers(((m_2) c).real.build()).build());
    }
}
