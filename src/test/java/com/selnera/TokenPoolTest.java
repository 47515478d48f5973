package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import app.parcel.StringTable;
import com.galbenia.vangogh.face.DVTokenClient;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.FingerprintServer;

@RunWith(RobolectricTestRunner.class)
public class TokenPoolTest {
    @Test
    public void theServersPoolIsHandedOutOneTokenPerResultAndKeptAcrossRestarts() throws Exception {
        Application app = SdkHost.start();
        FingerprintServer server = new FingerprintServer(2);
        server.start();
        try {
            byte[] body = ByteCodec.encode(Codec.toJson(DeviceInfoCollector.getDeviceInfoMap(app)).toString(), 1).data;
            DisplayContextFactory response = RequestSender.send(server.url(), 0, new HashMap<>(), body, null, app, false);
            ProbeReport report = new ProbeReport(app, response);
            assertEquals(0, report.status);
            UploadScheduler.getInstance(app).applyConfig(report);
            JSONArray pool = report.rulesCopy;
            assertEquals(2, pool.length());

            assertEquals(pool.getString(0) + " 0", SdkHost.init(app));
            DVTokenClient client = DVTokenClient.getInstance(app);
            assertEquals(pool.getString(0), client.getToken());
            assertEquals(pool.getString(0), fetch(client));

            // a new process restores the saved session and goes on from the saved index
            restartScheduler();
            assertEquals(pool.getString(1) + " 0", SdkHost.init(app));
            // then the pool is used up
            assertEquals(StringTable.get(873635608) + " 0", SdkHost.init(app));
            assertEquals(StringTable.get(1599138849), fetch(client));
        } finally {
            server.stop();
        }
    }

    @Test
    public void transportFailuresBecomeStatuses() throws Exception {
        Application app = SdkHost.start();
        FingerprintServer server = new FingerprintServer(1);
        server.start();
        DisplayContextFactory refused = RequestSender.send(server.url(), 0, null, "not json".getBytes(), null, app, false);
        assertEquals(6, refused.status);
        assertEquals(6, new ProbeReport(app, refused).status);
        server.stop();
        DisplayContextFactory down = RequestSender.send(server.url(), 0, null, "{}".getBytes(), null, app, false);
        assertEquals(5, down.status);
        assertNotNull(down.error);
        assertEquals(10, new ProbeReport(app, (DisplayContextFactory) null).status);
        // the SDK's own URLs carry a hidden scheme: the request is never made
        EndpointPool.getInstance(app).setDomain("a" + StringTable.get(1377008590) + "b" + StringTable.get(1377008590) + "c");
        assertNull(RequestSender.sendTimed(new HashMap<>(), "{}".getBytes(), app));
        EndpointPool.getInstance(app).setDomain("nothing-to-split");
        assertEquals(10, RequestSender.sendTimed(new HashMap<>(), "{}".getBytes(), app).status);
    }

    private static String fetch(DVTokenClient client) throws InterruptedException {
        String[] got = {null};
        CountDownLatch done = new CountDownLatch(1);
        client.fetchToken(token -> {
            got[0] = token;
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        return got[0];
    }

    private static void restartScheduler() throws Exception {
        java.lang.reflect.Field f = UploadScheduler.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
