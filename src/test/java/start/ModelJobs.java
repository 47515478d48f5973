package start;

import app.liveness.FaceSdk;
import app.liveness.RequestHelper;
import app.liveness.UiEvent;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start's `job` lines of a liveness session's model files and device tokens (README "The
 * start"): AssetPreloader as a passed licence auth starts it, and LivenessTokenClient as the
 * opened camera's detector starts it, each through EngineSession.
 */
public final class ModelJobs {
    private ModelJobs() {
    }

    static boolean run(String name, JSONObject args) throws Exception {
        switch (name) {
            case "liveness.models":
                models(args);
                return true;
            case "liveness.tokens":
                tokens(args);
                return true;
            default:
                return false;
        }
    }

    /**
     * The model files: `cache` and `assets` name-to-text files (see modelFiles); then the auth's
     * success starts the load. Prints each file's cache after, with its hash, what the load
     * reported of it, and the listener's calls.
     */
    private static void models(JSONObject args) throws Exception {
        EngineSession session = new EngineSession("", null, true);
        File dir = modelFiles(session, args.optJSONObject("cache"), args.optJSONObject("assets"));
        session.controller.onAuthResult(true, "", 0);
        for (int i = 0; i < 100 && session.calls.stream().noneMatch(c -> c.startsWith("onDetectorInitComplete")); i++) session.settle();
        List<JSONObject> reports = session.events(StringTable.get(476649900), StringTable.get(974770436), StringTable.get(1598809090));
        Map<String, String> files = ReflectionHelpers.getField(session.part("assetPreloader"), "assetMap");
        for (Map.Entry<String, String> file : new TreeMap<>(files).entrySet()) {
            File cached = new File(dir, file.getKey());
            StringBuilder line = new StringBuilder(file.getKey() + " (address " + file.getValue() + "): ");
            line.append(cached.exists() ? "cache holds \"" + new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8)
                    + "\", hash " + RequestHelper.computeFileHash(cached) : "not in the cache");
            String bundled = "", load = "";
            for (JSONObject e : reports) {
                String name = e.getString(StringTable.get(942003435));
                if (name.equals(StringTable.get(974770436)) && file.getKey().equals(e.opt(StringTable.get(1295726354)))) bundled = "; not in the assets";
                if (name.equals(StringTable.get(1598809090)) && file.getKey().equals(e.opt(StringTable.get(186668821)))) bundled = "; copy failed";
                if (name.equals(StringTable.get(476649900)) && file.getKey().equals(e.opt(StringTable.get(1066420587)))) {
                    load = "; load " + e.opt(StringTable.get(1790946475)) + " from " + e.opt(StringTable.get(685758360));
                }
            }
            line.append(bundled).append(load);
            print(line.toString());
        }
        print("listener " + session.take() + ", error code " + FaceSdk.getErrorCode());
        session.finish();
    }

    /**
     * Puts the cache files (name to text) where AssetPreloader looks first, and packs the assets
     * files into an APK whose assets the application gets, under the paths that copyAsset lists and
     * opens (its folder and marker are hidden strings). Returns the cache folder.
     */
    public static File modelFiles(EngineSession session, JSONObject cache, JSONObject assets) throws Exception {
        String subDir = StringTable.get(137680331);
        File dir = new File(session.app.getFilesDir(), StringTable.get(1378439967) + File.separator + subDir);
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
        dir.mkdirs();
        for (Iterator<String> it = cache == null ? null : cache.keys(); it != null && it.hasNext(); ) {
            String file = it.next();
            Files.write(new File(dir, file).toPath(), cache.getString(file).getBytes(StandardCharsets.UTF_8));
        }
        if (assets == null) return dir;
        File apk = new File(session.app.getCacheDir(), "models-" + System.nanoTime() + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Iterator<String> it = assets.keys(); it.hasNext(); ) {
                String file = it.next();
                String path = subDir + StringTable.get(1275993758) + file;
                for (String entry : new String[] {StringTable.get(1615991511) + "/" + path, path}) {
                    zip.putNextEntry(new ZipEntry("assets/" + entry));
                    zip.write(assets.getString(file).getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
        }
        ReflectionHelpers.callInstanceMethod(session.app.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        return dir;
    }

    /**
     * The device tokens: `fg` and `dv` the app configs that the native side answers for them (as
     * AAIDVID reads them); the session's detector start (onPreviewReady) fetches both. Prints each
     * token's init and result as the session tracked them, and what the native side holds after.
     */
    private static void tokens(JSONObject args) throws Exception {
        String fg = args.has("fg") ? "\"oo00oo0o0oO0OO00000o00\":" + args.getJSONObject("fg") : "";
        String dv = args.has("dv") ? "\"OoOoOooo\":" + args.getJSONObject("dv") : "";
        EngineSession session = new EngineSession(fg + (fg.isEmpty() || dv.isEmpty() ? "" : ",") + dv, null, true);
        FaceNativeBridge.saveAliDPToken(null, 0, 0);
        FaceNativeBridge.OoOoOoo(null, 0, 0);
        // as LivenessDetector.startWorker calls it once the camera is open; its detector thread would
        // track an idle event in a busy loop until this call has started the frame processor
        session.controller.onPreviewReady();
        // the FG token comes on a thread of its own, the DV token from the fingerprint SDK's cycle
        for (int i = 0; i < 100 && (args.has("fg") && FaceNativeBridge.getDeviceKey() == null
                || args.has("dv") && FaceNativeBridge.getDeviceToken() == null); i++) Thread.sleep(50);
        session.finish();
        for (JSONObject e : session.events(StringTable.get(947716990))) print("FG client: " + e.opt(StringTable.get(2057966415)));
        for (JSONObject e : session.events(StringTable.get(2028307825))) print("FG token " + e.opt(StringTable.get(2007784596)) + ", code " + e.opt(StringTable.get(163720137)));
        for (JSONObject e : session.events(StringTable.get(235574950))) print("warning " + e.optString(StringTable.get(1882896514)).split("\n")[0]);
        print("DV init started " + !session.events(UiEvent.dv_init_started.name()).isEmpty());
        for (JSONObject e : session.events(UiEvent.dv_init_finished.name())) print("DV client: " + e.opt(StringTable.get(1074860593)));
        for (JSONObject e : session.events(UiEvent.dv_result_received.name())) print("DV token " + e.opt(StringTable.get(1406145820)) + ", code " + e.opt(StringTable.get(1458516723)));
        print("native side holds FG token " + FaceNativeBridge.getDeviceKey() + ", DV token " + FaceNativeBridge.getDeviceToken());
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
