package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import app.parcel.StringTable;
import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.service.RDService;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import start.HostSetup;

@RunWith(RobolectricTestRunner.class)
public class CollectorsTest {
    @Test
    public void theEmulatorCollectorReadsTheBuildFieldsFilesAndCommandsItIsGiven() throws Exception {
        Application app = SdkHost.start();
        assertEquals(StringTable.get(88360550), HardwareInfoCollector.getInstance(app).collectDeviceInfo());
        File props = new File(app.getFilesDir(), "build.prop");
        Files.write(props.toPath(), "ro.kernel.qemu=1".getBytes());
        config.put(StringTable.get(345440993), new JSONObject()
                .put(StringTable.get(349518300), new JSONArray().put(props.getPath()).put("/no/such/file"))
                .put(StringTable.get(675050728), new JSONArray().put("echo hello"))
                .put(StringTable.get(1797053516), new JSONArray().put(props.getPath())).toString());
        JSONObject found = new JSONObject(HardwareInfoCollector.getInstance(app).collectDeviceInfo());
        assertEquals(Build.FINGERPRINT, found.getString(StringTable.get(234614282)));
        assertEquals(new JSONArray().put(props.getPath()).toString(), found.getJSONArray(StringTable.get(1998690807)).toString());
        assertEquals("hello\n", found.getJSONObject(StringTable.get(1097202577)).getString("echo hello"));
        assertEquals(StringTable.get(410392882) + "ro.kernel.qemu=1", found.getJSONObject(StringTable.get(1212870028)).getString(props.getPath()));
    }

    @Test
    public void theRiskChecksSetTheBitsOfWhatTheyFind() throws Exception {
        Application app = SdkHost.start();
        JSONObject none = EnvironmentProbe.getInstance(app).collect(true);
        assertEquals(StringTable.get(419775470), none.getString(StringTable.get(131182359)));
        File marker = new File(app.getFilesDir(), "marker");
        marker.createNewFile();
        config.put(StringTable.get(617374872), new JSONObject().put(StringTable.get(355224451), new JSONArray().put("/no/such").put(marker.getPath())).toString());
        JSONObject root = EnvironmentProbe.getInstance(app).collect(true);
        assertEquals("2", root.getString(StringTable.get(131182359)));
        assertEquals(marker.getPath(), new JSONObject(root.getString(StringTable.get(1567602482))).getString(StringTable.get(865602190)));
        // a listed word in the files directory's path
        config.put(StringTable.get(1934444345), new JSONObject().put(StringTable.get(485860138), new JSONArray().put("DATADIR")).toString());
        assertEquals(1, Long.parseLong(EnvDetector.getInstance(app).scan(false)) & 1);
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("1", DebugDetector.getInstance(app).getFlags());
        // with its switch on, the collector asks the risk service, which finds the path and the package
        config.put(StringTable.get(617374872), new JSONObject().put(StringTable.get(355224451), new JSONArray().put(marker.getPath()))
                .put(StringTable.get(2007144560), new JSONArray().put(app.getPackageName())).toString());
        config.put(StringTable.get(625436898), "1");
        HostSetup.offMainThread(() -> DeviceInfoCollector.getDeviceInfoMap(app));
        assertEquals("50", new JSONObject(DeviceInfoCollector.getDeviceInfoMap(app).get("root")).getString(StringTable.get(131182359)));
        // the risk service answers for the paths and packages it is asked about
        IdentifierService service = IdentifierService.IdentifierServiceStub.asInterface(Robolectric.setupService(RDService.class).onBind(null));
        assertEquals(3, service.queryCode(new JSONArray().put(marker.getPath()).toString(), new JSONArray().put(app.getPackageName()).toString()));
        assertEquals(0, service.queryCode(null, "[\"no.such.app\"]"));
    }

    @Test
    public void theDeviceMapGathersTheCollectorsOncePerCycle() throws Exception {
        Application app = SdkHost.start();
        Map<String, String> map = DeviceInfoCollector.getDeviceInfoMap(app);
        assertEquals(app.getPackageName(), map.get("packageName"));
        assertEquals(app.getPackageName(), map.get("processName"));
        assertEquals("0", map.get("debug"));
        assertTrue(map.get("interfaces"), map.get("interfaces").contains("\"127.0.0.1\""));
        // the vendor checks find no known vendor: the fallback source's id
        assertEquals(StringTable.get(1054379419), map.get("oaid"));
        assertSame(map, DeviceInfoCollector.getDeviceInfoMap(app));
        DeviceInfoCollector.launchCount = 5;
        assertEquals("5", DeviceInfoCollector.collectDeviceInfo(app).get("launchCount"));
        DeviceInfoCollector.reset();
        assertNotSame(map, DeviceInfoCollector.getDeviceInfoMap(app));
    }

    @Test
    public void aCommandsLongErrorOutputDoesNotStopItsOutputBeingRead() throws Exception {
        File script = File.createTempFile("noisy", ".sh");
        Files.write(script.toPath(), "head -c 200000 /dev/zero >&2\necho done\n".getBytes());
        FutureTask<String> run = new FutureTask<>(() -> SystemUtil.execCommand("sh " + script.getPath()));
        Thread runner = new Thread(run);
        runner.setDaemon(true);
        runner.start();
        assertEquals("done\n", run.get(60, TimeUnit.SECONDS));
    }

    @Test
    public void anEndMarkerBeforeTheStartMarkerReadsAsNoNumber() throws Exception {
        // the file is read at its path's token, relative to the working directory
        File numbers = new File(StringTable.get(516383723));
        Files.write(numbers.toPath(), (StringTable.get(574765568) + StringTable.get(441599844) + "12").getBytes());
        try {
            assertNull(SystemUtil.readNumberParts());
        } finally {
            numbers.delete();
        }
    }

    @Test
    public void aServiceThatCannotBeBoundIsUnboundAndReportedAsAFailure() throws Exception {
        Application app = SdkHost.start();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        ComponentName absent = new ComponentName("no.such.vendor", "no.such.vendor.IdService");
        shadowOf(app).declareComponentUnbindable(absent);
        String[] got = {null};
        ServiceBinder.bindAndFetch(app, new Intent().setComponent(absent), id -> got[0] = id, binder -> "id");
        assertEquals(StringTable.get(1483303051), got[0]);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
