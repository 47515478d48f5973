package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.parcel.StringTable;
import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.face.DVTokenClient;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DVTokenClientTest {
    @Test
    public void initHandsTheListenerThePoolTokenAndTheCycleCode() throws Exception {
        Application app = SdkHost.start();
        // the native switch off: the cycle ends at once with 0, and the empty pool's token
        assertEquals(StringTable.get(873635608) + " 0", SdkHost.init(app));
        // switched on with no endpoint: the config request makes no attempt, status 10
        config.put(StringTable.get(326690730), "1");
        assertEquals(StringTable.get(873635608) + " 10", SdkHost.init(app));
        assertEquals(StringTable.get(1599138849), DVTokenClient.getInstance(app).getToken());
    }

    @Test
    public void theCycleWaitsForTheNetwork() throws Exception {
        Application app = SdkHost.start();
        config.put(StringTable.get(326690730), "1");
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }).start();
        assertEquals(StringTable.get(873635608) + " 10", SdkHost.init(app));
        long waited = PreferenceStore.getLong(app, StringTable.get(1902764045));
        assertTrue(String.valueOf(waited), waited >= 1000 && waited < 10000);
    }

    @Test
    public void theProcessGateStopsEveryCall() throws Exception {
        Application app = SdkHost.start();
        DVTokenClient client = DVTokenClient.getInstance(app);
        // before init has run the answers are the fixed ones
        assertEquals(StringTable.get(41303179), client.getToken());
        Shadows.shadowOf(app).setSystemService(StringTable.get(442457531), null);
        assertNull(SdkHost.init(app));
        assertFalse(client.initToken("k", "b", null, null));
        String[] fetched = {null};
        CountDownLatch done = new CountDownLatch(1);
        client.fetchToken(token -> {
            fetched[0] = token;
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        assertEquals(StringTable.get(952100937), fetched[0]);
    }
}
