// Stand-in for OkHttp's Dns under its shrunk name: it is okhttp3.Dns, so a resolver goes straight
// to the okhttp 3.x jar.
package dns;

import okhttp3.Dns;

public interface DnsResolver extends Dns {
}
