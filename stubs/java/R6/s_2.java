// Stand-in for OkHttp's OkHttpClient.Builder under its shrunk name: the connect, read and write
// timeouts in milliseconds and the DNS, which t_2 hands to the okhttp 3.x jar.
package R6;

import dns.DnsResolver;

public class s_2 {
    final t_2 base;
    public int u;
    public int v;
    public int w;
    public DnsResolver q;

    public s_2(t_2 base) {
        this.base = base;
    }
}
