package com.selnera;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.parcel.StringTable;
import com.galbenia.vangogh.util.network.AnyCastDNS;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndpointPoolTest {
    private static final String DOT = StringTable.get(1377008590);

    @Test
    public void theDomainIsSplitIntoTheEndpointList() throws Exception {
        Application app = SdkHost.start();
        EndpointPool pool = EndpointPool.getInstance(app);
        pool.setDomain("fp" + DOT + "example" + DOT + "com");
        assertEquals(1, pool.getEndpointCount());
        String sep = StringTable.get(968800644);
        assertEquals(StringTable.get(1345659728) + "fp" + StringTable.get(11874293).substring(0, 7) + sep + "example" + sep + "com"
                + StringTable.get(1633805785) + StringTable.get(1220102369), pool.getEndpoint(0));
        // two pieces leave nothing before them
        pool.setDomain("example" + DOT + "com");
        assertEquals(1, pool.getEndpointCount());
        // a domain of one piece is refused: no endpoint, so no request is tried
        pool.setDomain("localhost");
        assertEquals(0, pool.getEndpointCount());
        assertEquals(null, pool.getEndpoint(0));
    }

    @Test
    public void theLookupCategoryGivesThePlainHostForms() throws Exception {
        Application app = SdkHost.start();
        EndpointPool pool = EndpointPool.getInstance(app);
        pool.setDomain("eu" + DOT + StringTable.get(611610668) + DOT + "com");
        assertEquals(3, pool.getEndpointCount());
        // the region lists are hidden Base64 texts: no host is pinned to a DNS server
        assertEquals(0, pool.getLookupTable().size());
        Map<String, String> pins = Collections.singletonMap("pinned.example", "192.0.2.7");
        assertEquals("192.0.2.7", new AnyCastDNS(pins).lookup("pinned.example").get(0).getHostAddress());
        assertEquals("127.0.0.1", new AnyCastDNS(pins).lookup("127.0.0.1").get(0).getHostAddress());
    }
}
