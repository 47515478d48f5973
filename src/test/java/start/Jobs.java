package start;

import aai.telemetry.SessionConfig;
import aai.telemetry.StringOperation;
import aai.telemetry.TelemetryMonitorBase;
import ai.advance.sdk.GuardianSdk;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import app.liveness.SdkTelemetryReporter;
import app.parcel.StringTable;
import device.DeviceType;
import deviceinfo.DeviceHelper;
import events.DetectResult;
import events.EventType;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import logging.LogConfig;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import server.TelemetryServer;
import util.JsonUtil;

/**
 * The start's `job NAME [JSON]` lines: the SDK calls that no Dart call reaches yet, GuardianSdk and
 * the telemetry monitor (README "The start"). Each prints what it got, and the telemetry jobs then
 * print what the stand-in upload server received.
 */
final class Jobs {
    private static TelemetryServer server;
    private static SdkTelemetryReporter monitor;
    private static int batchesSeen;

    private Jobs() {
    }

    static void run(String name, String json) throws Exception {
        JSONObject args = json == null ? new JSONObject() : new JSONObject(json);
        Application app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "guardian":
                guardian(app, args);
                return;
            case "telemetry.start":
                if (server == null) {
                    server = new TelemetryServer();
                    server.start();
                    // the handler installed before the first session
                    Thread.setDefaultUncaughtExceptionHandler((t, e) -> print("previous handler got " + e));
                }
                monitor = HostSetup.reporter(app, server.url());
                SessionConfig config = new SessionConfig();
                config.appId = args.optString("appId");
                config.userId = args.optString("userId");
                config.bizType = args.optString("bizType");
                config.sdkVersion = args.optString("sdkVersion");
                config.sessionId = args.optString("sessionId");
                config.mode = args.optInt("mode");
                print("session " + (monitor.sessionStart(config) == null ? null : monitor.getCurrentSession().sessionId));
                break;
            case "telemetry.track":
                if (args.has("properties")) monitor.track(args.getString("name"), map(args.getJSONObject("properties")));
                else monitor.track(args.getString("name"));
                print("queued");
                break;
            case "telemetry.supplier":
                monitor.track(() -> {
                    DetectResult event = new DetectResult();
                    event.name = args.optString("name");
                    event.properties = new HashMap(map(args.optJSONObject("properties")));
                    return event;
                });
                print("queued");
                break;
            case "telemetry.sync": {
                // several events get numbered names: one name in one millisecond is one file
                int count = args.optInt("count", 1);
                File file = null;
                for (int i = 0; i < count; i++) {
                    String event = args.getString("name") + (count > 1 ? String.valueOf(i) : "");
                    file = monitor.trackSync(new StringOperation(event, 2), monitor.getCurrentSession());
                }
                print(count + " written, last " + (file == null ? null : file.getName()
                        + ": " + new String(Files.readAllBytes(file.toPath())).replace("\n", " / ")));
                break;
            }
            case "telemetry.first":
                monitor.trackFirstTimeShown(args.getString("name"));
                print("first shown at " + monitor.getFirstTimeEventTimestamp(args.getString("name")));
                break;
            case "telemetry.warning":
                monitor.warning(new IllegalStateException(args.optString("message")));
                print("queued");
                break;
            case "telemetry.files":
                HostSetup.flush(monitor);
                Map<String, Integer> names = new TreeMap<>();
                File[] files = new File(app.getFilesDir(), EventType.MIXED_EVENT.directory).listFiles();
                for (File f : files == null ? new File[0] : files) {
                    names.merge(f.getName().substring(0, f.getName().indexOf(StringTable.get(1457183914))).replaceAll("(?<=\\D)\\d+$", ""), 1, Integer::sum);
                }
                print("pending files by event: " + names);
                break;
            case "telemetry.server":
                if (args.getBoolean("on")) server.start();
                else server.stop();
                print("server " + (args.getBoolean("on") ? "up" : "down"));
                break;
            case "telemetry.upload":
                HostSetup.flush(monitor);
                TelemetryMonitorBase.uploadPending(monitor);
                print("uploaded");
                break;
            case "telemetry.crash":
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException(args.optString("message")));
                printServer(true);
                return;
            case "telemetry.finish":
                monitor.sessionFinish();
                monitor.restoreCrashHandler();
                print("finished");
                printServer(true);
                return;
            default:
                if (LivenessJobs.run(name, args)) return;
                if (HttpJobs.run(name, args)) return;
                if (SessionJobs.run(name, args)) return;
                if (ModelJobs.run(name, args)) return;
                if (DeviceJobs.run(name, args)) return;
                if (PdfPluginJobs.run(name, args)) return;
                if (LivenessViewJobs.run(name, args)) return;
                if (!name.startsWith("fingerprint.")) throw new IllegalArgumentException("unknown job " + name);
                FingerprintJobs.run(name, args);
                return;
        }
        printServer(false);
    }

    private static void guardian(Application app, JSONObject args) {
        HostSetup.services(app);
        GuardianSdk.setLogEnable(args.optBoolean("log", true));
        GuardianSdk.setDebugLogEnable(args.optBoolean("debug"));
        GuardianSdk.setLogPrefix(args.optString("prefix"));
        GuardianSdk.initGuardianSDK(app);
        GuardianSdk.initGuardianSDK(app);
        print("initialized: context is the application " + (GuardianSdk.getApplicationContext() == app) + ", screen "
                + JsonUtil.screenWidth + "x" + JsonUtil.screenHeight + ", device level " + DeviceHelper.getLevel());
        GuardianSdk.bindUser(args.optString("user"));
        print("user " + GuardianSdk.getUserId());
        print("log enabled " + LogConfig.enabled + ", debug " + LogConfig.debugEnabled + ", prefix " + LogConfig.prefix);
        GuardianSdk.setDeviceType(DeviceType.valueOf(args.optString("device", "Phone")));
        print("emulator " + GuardianSdk.isEmulator);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        String network = args.optString("network", "WIFI");
        Shadows.shadowOf(manager).setActiveNetworkInfo(network.equals("NONE") ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, network.equals("WIFI") ? ConnectivityManager.TYPE_WIFI
                        : network.equals("MOBILE") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_BLUETOOTH,
                0, true, NetworkInfo.State.CONNECTED));
        print("network " + network + ": enabled " + GuardianSdk.isNetworkEnable());
    }

    /** The batches the server got since last time; with wait, up to a second for one from another thread. */
    private static void printServer(boolean wait) throws Exception {
        for (int i = 0; wait && i < 20 && server.batches().size() == batchesSeen; i++) Thread.sleep(50);
        List<TelemetryServer.Batch> batches = server.batches();
        for (; batchesSeen < batches.size(); batchesSeen++) {
            TelemetryServer.Batch batch = batches.get(batchesSeen);
            Map<String, Integer> names = new TreeMap<>();
            for (String event : batch.events) {
                JSONObject json = new JSONObject(event.substring(event.indexOf('\n', event.indexOf('\n') + 1) + 1));
                names.merge(json.optString(StringTable.get(942003435)).replaceAll("(?<=\\D)\\d+$", ""), 1, Integer::sum);
            }
            print("server got " + batch.events.size() + " at " + batch.path + ": " + names);
        }
    }

    private static Map<String, Object> map(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (java.util.Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
