package start;

import aai.security.AAIDVID;
import aai.security.AliFGTokenListener;
import aai.security.AliFGTokenResult;
import aai.security.DVTokenListener;
import aai.security.DVTokenResult;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import app.parcel.StringTable;
import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.face.DVTokenClient;
import com.galbenia.vangogh.storage.local.DVJS2Native;
import com.selnera.ByteCodec;
import com.selnera.Codec;
import com.selnera.ConfigRules;
import com.selnera.CronMatcher;
import com.selnera.DeviceInfoCollector;
import com.selnera.DeviceReporter;
import com.selnera.DisplayContextFactory;
import com.selnera.EncryptedFileStore;
import com.selnera.EndpointPool;
import com.selnera.PreferenceStore;
import com.selnera.ProbeReport;
import com.selnera.RequestSender;
import com.selnera.UploadScheduler;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import server.FingerprintServer;

/** The start's fingerprint.* jobs: the device-fingerprint SDK (README "The start"). */
final class FingerprintJobs {
    private static FingerprintServer server;

    private FingerprintJobs() {
    }

    static void run(String name, JSONObject args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostSetup.services(app);
        DVTokenClient client = DVTokenClient.getInstance(app);
        switch (name) {
            case "fingerprint.config":
                for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, args.get(key).toString());
                }
                print("native config: " + args.length() + " entries put");
                break;
            case "fingerprint.init": {
                long after = args.optLong("networkAfter", -1);
                if (after >= 0) network(app, false, after);
                String[] got = {null};
                CountDownLatch done = new CountDownLatch(1);
                boolean started = client.initToken(args.optString("token"), args.optString("backup"),
                        Codec.toMap(args.optJSONObject("params")), (token, code) -> {
                            got[0] = "token " + token + ", code " + code;
                            done.countDown();
                        });
                print(started ? "init started" : "init refused by the process gate");
                if (started) print("listener: " + (done.await(90, TimeUnit.SECONDS) ? got[0] : "nothing"));
                if (after >= 0) print("network wait stored: " + PreferenceStore.getLong(app, StringTable.get(1902764045)) + " ms");
                break;
            }
            case "fingerprint.fetch": {
                String[] got = {null};
                CountDownLatch done = new CountDownLatch(1);
                client.fetchToken(token -> {
                    got[0] = token;
                    done.countDown();
                });
                done.await(5, TimeUnit.SECONDS);
                print("fetchToken " + got[0] + ", getToken " + client.getToken());
                break;
            }
            case "fingerprint.domain": {
                client.setDVCustomDomain(args.optString("domain"));
                EndpointPool pool = EndpointPool.getInstance(app);
                print(pool.getEndpointCount() + " endpoint(s)");
                for (int i = 0; i < pool.getEndpointCount(); i++) print("  " + pool.getEndpoint(i));
                break;
            }
            case "fingerprint.server":
                if (server == null) server = new FingerprintServer(args.optInt("pool", 10));
                if (args.optBoolean("on", true)) server.start();
                else server.stop();
                print("config server " + (args.optBoolean("on", true) ? "up" : "down"));
                break;
            case "fingerprint.request": {
                // DeviceReporter's config request and its answer, sent to the stand-in server's URL:
                // the SDK's own URL has a hidden scheme and path (README)
                byte[] body = args.has("body") ? args.getString("body").getBytes()
                        : ByteCodec.encode(Codec.toJson(DeviceInfoCollector.getDeviceInfoMap(app)).toString(), 1).data;
                DisplayContextFactory response = RequestSender.send(server.url(), 0, new HashMap<>(), body, null, app, false);
                print("status " + response.status + (response.error == null ? "" : " (" + response.error + ")"));
                ProbeReport report = new ProbeReport(app, response);
                print("report status " + report.status + ", device token " + report.token + ", " + report.rulesCopy.length() + " pool token(s)");
                if (report.status == 0) UploadScheduler.getInstance(app).applyConfig(report);
                print("server has " + server.devices().size() + " device map(s)");
                break;
            }
            case "fingerprint.collect":
                DeviceInfoCollector.reset();
                // off the main thread, so that the risk service's connect callback can arrive there
                HostSetup.offMainThread(() -> DeviceInfoCollector.getDeviceInfoMap(app));
                new TreeMap<>(DeviceInfoCollector.getDeviceInfoMap(app)).forEach((key, value) ->
                        print(key + " = " + (value.length() > 100 ? value.substring(0, 100) + "..." : value)));
                break;
            case "fingerprint.rules": {
                // the lists go out in the config server's answer, which ProbeReport stores
                JSONArray cron = args.optJSONArray("cron");
                for (int i = 0; cron != null && i < cron.length(); i++) print("cron " + cron.getString(i) + ": " + CronMatcher.matchesCron(cron.getString(i)));
                if (server == null) run("fingerprint.server", new JSONObject());
                server.rules(cron, args.optJSONArray("dates"));
                run("fingerprint.request", new JSONObject());
                print("rule list " + ConfigRules.matchesRuleList(app) + ", date window " + ConfigRules.isInDateWindow(app)
                        + ", upload due " + DeviceReporter.getInstance(app).shouldUpload());
                break;
            }
            case "fingerprint.store": {
                String key = args.getString("key");
                String value = args.getString("value");
                PreferenceStore.putString(app, key, value);
                PreferenceStore.putEncrypted(app, key + ".sealed", value);
                print("preference " + PreferenceStore.getString(app, key) + ", sealed " + PreferenceStore.getString(app, key + ".sealed")
                        + ", opened " + PreferenceStore.getEncrypted(app, key + ".sealed"));
                EncryptedFileStore.saveEncrypted(app, key, value);
                File file = new File(app.getExternalFilesDir(null), key);
                print("file " + (file.exists() ? new String(Files.readAllBytes(file.toPath())) : "missing")
                        + ", read back " + EncryptedFileStore.loadDecrypted(app, key));
                break;
            }
            case "fingerprint.webview": {
                // a page on screen (a WebView runs posted scripts once attached to a window) that prints each script it runs
                Semaphore results = new Semaphore(0);
                WebView web = new WebView(app) {
                    @Override
                    public void evaluateJavascript(String script, ValueCallback<String> callback) {
                        print("page runs " + script);
                        if (script.startsWith(StringTable.get(2073639056)) || script.startsWith(StringTable.get(979726441))) results.release();
                    }
                };
                Robolectric.buildActivity(Activity.class).setup().get().setContentView(web);
                print("bound " + client.bindWebView(web));
                DVJS2Native bridge = (DVJS2Native) Shadows.shadowOf(web).getJavascriptInterface(StringTable.get(1365057830));
                bridge.initToken(args.optString("callback"), args.optString("host"), args.optString("geo", null));
                for (int i = 0; i < 300 && !results.tryAcquire(100, TimeUnit.MILLISECONDS); i++) ShadowLooper.idleMainLooper();
                if (!args.has("long")) break;
                bridge.initLongToken(args.getString("long"), args.optString("host"), args.optString("geo", null));
                for (int i = 0; i < 300 && !results.tryAcquire(100, TimeUnit.MILLISECONDS); i++) ShadowLooper.idleMainLooper();
                break;
            }
            case "fingerprint.aaidvid": {
                CountDownLatch done = new CountDownLatch(2);
                AAIDVID id = new AAIDVID();
                id.getDVToken(args.optString("dv"), app, new DVTokenListener() {
                    public void onGetDVTokenResult(DVTokenResult result) {
                        print("DV token " + result.getToken() + ", code " + result.getCode());
                        done.countDown();
                    }

                    public void onInitClientFailed(String message, int costTime) {
                        print("DV client failed: " + message);
                        done.countDown();
                        done.countDown();
                    }

                    public void onInitClientSucceed(int costTime) {
                        print("DV client started");
                        done.countDown();
                    }
                });
                done.await(90, TimeUnit.SECONDS);
                if (args.has("fg")) {
                    CountDownLatch fg = new CountDownLatch(1);
                    id.getAliFGToken(args.getString("fg"), app, new AliFGTokenListener() {
                        public void onGetFGTokenResult(AliFGTokenResult result) {
                            print("FG token " + result.getToken() + ", code " + result.getCode());
                            fg.countDown();
                        }

                        public void onInitClientFailed(String message, int costTime) {
                            print("FG client failed: " + message);
                            fg.countDown();
                        }

                        public void onInitClientSucceed(int costTime) {
                            print("FG client started");
                        }
                    });
                    fg.await(5, TimeUnit.SECONDS);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown job " + name);
        }
    }

    /** Takes the network down, and brings it back after the given ms on another thread. */
    private static void network(Context context, boolean up, long after) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (!up) new Thread(() -> {
            try {
                Thread.sleep(after);
            } catch (InterruptedException ignored) {
            }
            network(context, true, 0);
        }).start();
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
