package aai.security;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import app.parcel.StringTable;
import com.selnera.SdkHost;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AAIDVIDTest {
    @Test
    public void theLivenessSdkGetsThisSdksTokenAsTheConfigSays() throws Exception {
        Application app = SdkHost.start();
        List<String> heard = new CopyOnWriteArrayList<>();
        CountDownLatch result = new CountDownLatch(1);
        DVTokenListener listener = new DVTokenListener() {
            public void onGetDVTokenResult(DVTokenResult token) {
                heard.add("code " + token.getCode());
                result.countDown();
            }

            public void onInitClientFailed(String message, int costTime) {
                heard.add("failed " + message);
            }

            public void onInitClientSucceed(int costTime) {
                heard.add("started");
            }
        };
        AAIDVID id = new AAIDVID();
        id.getDVToken("", app, listener);
        id.getDVToken(new JSONObject().put(StringTable.get(16337615), false).toString(), app, listener);
        id.getDVToken(new JSONObject().put(StringTable.get(16337615), true).put(StringTable.get(1866866814), "app-key")
                .put(StringTable.get(1417478743), "backup-key").toString(), app, listener);
        result.await(90, TimeUnit.SECONDS);
        assertEquals(List.of("failed " + StringTable.get(1548404542), "failed " + StringTable.get(1736751137), "started", "code 0"), heard);
    }

    @Test
    public void theFaceGuardTokenFollowsItsInit() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        CountDownLatch result = new CountDownLatch(1);
        AliFGTokenListener listener = new AliFGTokenListener() {
            public void onGetFGTokenResult(AliFGTokenResult token) {
                heard.add("code " + token.getCode());
                result.countDown();
            }

            public void onInitClientFailed(String message, int costTime) {
                heard.add("failed " + message);
            }

            public void onInitClientSucceed(int costTime) {
                heard.add("started");
            }
        };
        AAIDVID id = new AAIDVID();
        Application app = RuntimeEnvironment.getApplication();
        id.getAliFGToken(new JSONObject().put(StringTable.get(696258509), true).toString(), app, listener);
        id.getAliFGToken(new JSONObject().put(StringTable.get(696258509), true).put(StringTable.get(1889616733), "fg-key").toString(), app, listener);
        result.await(5, TimeUnit.SECONDS);
        assertEquals(List.of("failed " + StringTable.get(1265433270) + "-1", "started", "code 10000"), heard);
    }
}
