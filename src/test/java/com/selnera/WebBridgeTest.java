package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import app.parcel.StringTable;
import com.galbenia.vangogh.face.DVTokenClient;
import com.galbenia.vangogh.storage.local.DVJS2Native;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    @Test
    public void thePagesTokenRequestReachesItsCallback() throws Exception {
        Application app = SdkHost.start();
        DVTokenClient client = DVTokenClient.getInstance(app);
        assertFalse(client.bindWebView(null));
        List<String> scripts = new CopyOnWriteArrayList<>();
        WebView web = page(app, scripts);
        assertTrue(client.bindWebView(web));
        DVJS2Native bridge = (DVJS2Native) Shadows.shadowOf(web).getJavascriptInterface(StringTable.get(1365057830));

        // a host the SDK doesn't use: the page hears of the error, then gets its token
        bridge.initToken("page.onToken", "https://other.example", null);
        for (int i = 0; i < 300 && scripts.size() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(StringTable.get(2140240255) + StringTable.get(256949441) + StringTable.get(432435157) + "page.onToken"
                + StringTable.get(1342954720), scripts.get(0));
        String script = scripts.get(1);
        assertTrue(script, script.startsWith(StringTable.get(2073639056) + StringTable.get(873635608) + StringTable.get(2451148))
                && script.endsWith(StringTable.get(1909101935) + "page.onToken" + StringTable.get(1391301468)));

        // the long-token request reaches its own callback
        scripts.clear();
        bridge.initLongToken("page.onLong", "https://other.example", null);
        for (int i = 0; i < 300 && scripts.size() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(scripts.get(1), scripts.get(1).startsWith(StringTable.get(979726441))
                && scripts.get(1).endsWith(StringTable.get(1682718728) + "page.onLong" + StringTable.get(2141152277)));

        // a callback name that isn't a script name gets no script
        scripts.clear();
        new DVJS2Native(app, web).initLongToken("alert(1)", EndpointPool.getInstance(app).getPrimaryAddress(), null);
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        assertEquals(0, scripts.size());
    }

    /** A WebView on screen that keeps each script it is given to run. */
    private static WebView page(Application app, List<String> scripts) {
        WebView web = new WebView(app) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(web);
        return web;
    }
}
