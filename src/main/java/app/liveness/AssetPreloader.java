/*
 * Prepares a fixed set of asset files in the app's files directory, and separately hands that
 * directory to native code. startLoading submits one PreloadTask per assetMap entry to a cached
 * thread pool. Each task accepts an existing file whose hash matches the last name part of its
 * url; otherwise it copies the file from bundled assets, or else posts to the url, and it checks
 * the hash again after each step. The tasks share successCount, finishedCount and finishing, so
 * only the last task to finish chooses between success telemetry with tracker.onCameraOpened and
 * reportModelError. loadModels passes cacheDir to FaceNativeBridge and maps the result code to the
 * error fields given to FaceSdk and the tracker.
 */
package app.liveness;

import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import aai.telemetry.TelemetryMonitor;
import events.DetectResult;
import events.EventLogger;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Extends ErrorHandler, which supplies the context field and the reportError method used below;
 * the constructor passes the context up to it.
 */
public class AssetPreloader extends ErrorHandler {
    /**
     * Set by startLoading, so reportModelError measures the whole preload across all tasks, not
     * one task.
     */
    private long loadStartMillis;
    /**
     * Keys are file names under cacheDir plus subDir; the last name part of each value is compared
     * with the computed hash of that file.
     */
    private final Map<String, String> assetMap;
    private final String cacheDir;
    /**
     * Created by each startLoading call; the preload tasks run on it.
     */
    ExecutorService executor;
    /**
     * True only while loadModels runs; isLoading exposes it.
     */
    private boolean loading;
    private final EventTracker tracker;
    private final String subDir;
    private final EventLogger reporter;
    /**
     * successCount counts tasks that ended with a verified file; finishedCount counts every task
     * that ended either way, and checkAllDone compares both with assetMap.size().
     */
    AtomicInteger successCount = new AtomicInteger(0);
    AtomicInteger finishedCount = new AtomicInteger(0);
    /**
     * Never reset, so the final report of checkAllDone is made at most once over the object's
     * life.
     */
    private final AtomicBoolean finishing = new AtomicBoolean(false);

    /**
     * Reports result -11 with the time since startLoading, success false and MODEL_ERROR as the
     * code; the message and detail come from the string table.
     */
    private void reportModelError() {
        this.tracker.onSessionResult(-11L, System.currentTimeMillis() - this.loadStartMillis, false, ErrorType.MODEL_ERROR.name(),
                FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(608395399)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1350898370)));
    }

    /**
     * Runs the native step on cacheDir and reports the outcome to tracker.onSessionResult, timed
     * from the start of this call only. A null context gives -100 without calling native code; -1
     * and -10 each get their own strings; 0 is success; any other nonzero value fails with the
     * default strings.
     */
    public void loadModels() {
        this.tracker.onBackImageDone();
        this.loading = true;
        long startMillis = System.currentTimeMillis();
        String errorDetail;
        String errorCode;
        String errorMsg;
        long result;
        if (this.context == null) {
            errorMsg = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2101823960));
            errorCode = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1117430145));
            errorDetail = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2061301206));
            result = -100;
        } else {
            result = FaceNativeBridge.Oo0O0ooooOOo0oo(this.cacheDir);
            if (result == -1) {
                errorMsg = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(999795683));
                errorCode = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(140075139));
                errorDetail = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1525934711));
            } else {
                // These default strings are shared by success and by any code other than -1 and
                // -10.
                errorMsg = StringTable.get(1174870828);
                errorCode = errorMsg;
                errorDetail = errorCode;
            }
            // Checked after the -1 test, so -10 replaces the defaults set in the else branch.
            if (result == -10) {
                errorMsg = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1244752230));
                errorCode = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1846963883));
                errorDetail = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1241198179));
            }
        }
        // The error code and message are published to FaceSdk only on failure.
        boolean success = result == 0;
        if (!success) {
            FaceSdk.setErrorCode(errorCode);
            FaceSdk.setErrorMsg(errorMsg);
        }
        // Cleared before the tracker callback, so isLoading already reads false inside it.
        this.loading = false;
        this.tracker.onSessionResult(result, System.currentTimeMillis() - startMillis, success, errorCode, errorMsg, errorDetail);
    }

    /**
     * Submits the tasks and returns at once; completion is signalled later by the last task
     * through checkAllDone. All tasks get the same startMillis, so the cache-hit report measures
     * time from this call.
     */
    public void startLoading() {
        this.loadStartMillis = System.currentTimeMillis();
        ExecutorService pool = Executors.newCachedThreadPool();
        this.executor = pool;
        long startMillis = System.currentTimeMillis();
        Iterator<String> it = this.assetMap.keySet().iterator();
        while (it.hasNext()) {
            String next = it.next();
            pool.submit(new PreloadTask(next, this.assetMap.get(next), startMillis));
        }
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Splits str by a first string-table pattern and keeps the last piece, then splits that piece
     * by a second pattern and keeps its last piece; String.split treats both patterns as regular
     * expressions. Any exception, for example an input made only of separators, which splits into
     * an empty array, goes to reportError and gives null.
     */
    private String extractFileName(String str) {
        try {
            String[] parts = str.split(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(95426221)));
            String[] nameParts = parts[parts.length - 1].split(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1663871963)));
            return nameParts[nameParts.length - 1];
        } catch (Exception e) {
            reportError(e);
            return null;
        }
    }

    /**
     * Twelve name-to-url pairs. A duplicate key would replace an earlier entry and lower the count
     * that checkAllDone waits for.
     */
    private Map<String, String> buildAssetMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2010455985)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1681076880)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1272992352)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2089250101)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1756631099)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(259063096)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1751750066)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1205958983)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(494453801)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2065008672)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1680874509)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1556736503)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2006960954)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2085287268)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(398696332)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1187616203)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1162105875)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1499006635)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(903571007)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1432055373)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(593198648)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2129379831)));
        map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2015194684)), FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(534267018)));
        return map;
    }

    /**
     * cacheDir is the files directory plus one string-table name, with a trailing separator so
     * that subDir can be appended directly, as run and copyAsset do.
     */
    public AssetPreloader(Context context, EventLogger logger, EventTracker eventTracker) {
        super(context);
        this.reporter = logger;
        this.tracker = eventTracker;
        this.cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1378439967)) + File.separator;
        this.subDir = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(137680331));
        this.assetMap = buildAssetMap();
    }

    /**
     * Obtains one asset as a verified file, trying in order the existing file, a copy from bundled
     * assets, then a download, and reports which source worked. Each path through run that returns
     * normally ends in one checkAllDone call.
     */
    public class PreloadTask implements Runnable {
        private final String fileName;
        private final long startMillis;
        private final String url;

        /**
         * True when the file's computed hash equals the last name part of str; TextUtils.equals
         * also treats two nulls as equal.
         */
        private boolean hashMatches(String str, File file) {
            return TextUtils.equals(RequestHelper.computeFileHash(file), AssetPreloader.this.extractFileName(str));
        }

        /**
         * An existing file whose hash differs counts as not ready, so run copies or downloads it
         * again, and FileOutputStream overwrites it.
         */
        private boolean isFileReady(String str) {
            File file = new File(str);
            if (file.exists()) {
                return hashMatches(this.url, file);
            }
            return false;
        }

        /**
         * Copies assetPath to targetPath only if its name is listed in the asset directory, and
         * creates parent folders first; otherwise it tracks the file report and writes nothing.
         * With the marker present, the directory is everything before the last '/'; without it, a
         * string-table directory is listed.
         */
        private void copyAsset(Context context, String assetPath, String targetPath) throws IOException {
            String assetName;
            String dirName;
            AssetManager assets = context.getAssets();
            String marker = StringTable.get(1628793615);
            if (assetPath.contains(FaceNativeBridge.OOOOoooOOOOOO00(marker))) {
                dirName = assetPath.substring(0, assetPath.lastIndexOf('/'));
                assetName = assetPath.substring(assetPath.lastIndexOf('/') + 1);
            } else {
                dirName = StringTable.get(1615991511);
                assetName = assetPath;
            }
            // AssetManager.list returns the bare names in that directory, so the match is on the
            // file name alone.
            String[] entries = assets.list(dirName);
            if (entries != null) {
                for (String entry : entries) {
                    if (entry.equals(assetName)) {
                        InputStream input = assets.open(assetPath);
                        File file = new File(targetPath);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        // Both streams close when the block ends, even if read or write throws;
                        // the exception then reaches the catch in run.
                        try (input; FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            // Copies in 1 KB chunks and writes only the count read; read returns
                            // -1 at the end of the stream.
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int count = input.read(buffer);
                                if (count == -1) {
                                    break;
                                } else {
                                    fileOutputStream.write(buffer, 0, count);
                                }
                            }
                        }
                        return;
                    }
                }
            }
            // the asset is not bundled with the app
            SdkTelemetryReporter.getInstance().track(() -> buildFileReport());
        }

        /**
         * Event holding the milliseconds since startLoading, cast to int; checkAllDone tracks it
         * when every asset has loaded.
         */
        private DetectResult buildCacheHitReport() {
            String eventName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1495548378)));
            HashMap map = new HashMap<>();
            map.put(StringTable.get(986427800), Integer.valueOf((int) (System.currentTimeMillis() - this.startMillis)));
            DetectResult detectResult = new DetectResult();
            detectResult.name = eventName;
            detectResult.params = map;
            detectResult.immediate = false;
            return detectResult;
        }

        /**
         * Posts once and retries once if the first attempt does not report success; the result is
         * the flag of the last attempt, and run still checks the hash afterwards.
         */
        private boolean downloadTo(String str) {
            if (RequestHelper.post(this.url, str, AssetPreloader.this.reporter).first.success) {
                return true;
            }
            return RequestHelper.post(this.url, str, AssetPreloader.this.reporter).first.success;
        }

        /**
         * Event for a failed copy, carrying the file name, a fixed reason and the exception's
         * stack from TelemetryMonitor.
         */
        private DetectResult buildErrorReport(Exception exc) {
            String eventName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1598809090)));
            HashMap map = new HashMap<>();
            map.put(StringTable.get(186668821), this.fileName);
            String reason = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(776445922));
            map.put(StringTable.get(1213664635), reason);
            map.put(StringTable.get(1861325845), TelemetryMonitor.getStack(exc));
            DetectResult detectResult = new DetectResult();
            detectResult.name = eventName;
            detectResult.params = map;
            detectResult.immediate = false;
            return detectResult;
        }

        /**
         * Event for an asset absent from the bundled assets, carrying the file name and a fixed
         * reason.
         */
        private DetectResult buildFileReport() {
            String eventName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(974770436)));
            HashMap map = new HashMap<>();
            String name = this.fileName;
            map.put(StringTable.get(1295726354), name);
            String reason = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(479321453));
            map.put(StringTable.get(973358416), reason);
            DetectResult detectResult = new DetectResult();
            detectResult.name = eventName;
            detectResult.params = map;
            detectResult.immediate = false;
            return detectResult;
        }

        /**
         * The lambda captures the arguments, so the report reflects this call whenever the
         * reporter builds it.
         */
        private void trackLoad(String source, boolean loaded, long elapsedMillis) {
            SdkTelemetryReporter.getInstance().track(() -> {
                return buildLoadReport(elapsedMillis, loaded, source);
            });
        }

        /**
         * The success is counted before checkAllDone, so the last task to finish sees every
         * success when it compares successCount with the map size.
         */
        private void markLoaded(String source, long elapsedMillis) {
            AssetPreloader.this.successCount.incrementAndGet();
            trackLoad(source, true, elapsedMillis);
            checkAllDone();
        }

        /**
         * Load event with the elapsed milliseconds cast to int, one of two status strings chosen
         * by loaded, the source label, the file name and the url.
         */
        private DetectResult buildLoadReport(long elapsedMillis, boolean loaded, String source) {
            String eventName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(476649900)));
            HashMap map = new HashMap<>();
            map.put(StringTable.get(587905726), Integer.valueOf((int) elapsedMillis));
            map.put(StringTable.get(1790946475), loaded ? StringTable.get(561419147) : FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1273917774)));
            map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(685758360)), source);
            map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1066420587)), this.fileName);
            map.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(359440310)), this.url);
            DetectResult detectResult = new DetectResult();
            detectResult.name = eventName;
            detectResult.params = map;
            detectResult.immediate = false;
            return detectResult;
        }

        // The last task to finish reports either success of all assets or a model error.
        private void checkAllDone() {
            // incrementAndGet gives each task a distinct count, so only one task sees the value
            // equal to the map size; with twelve assets, the twelfth task to finish takes this
            // branch.
            if (AssetPreloader.this.finishedCount.incrementAndGet() == AssetPreloader.this.assetMap.size()
                    && AssetPreloader.this.finishing.compareAndSet(false, true)) {
                // If all succeeded, the task tracks the cache-hit report and notifies the tracker.
                // Any failure falls through; for example, 11 of 12 loaded gives a model error.
                if (AssetPreloader.this.successCount.get() == AssetPreloader.this.assetMap.size()) {
                    SdkTelemetryReporter.getInstance().track(() -> buildCacheHitReport());
                    AssetPreloader.this.tracker.onCameraOpened();
                    return;
                }
                AssetPreloader.this.reportModelError();
            }
        }

        /**
         * These static helpers let code outside the task build its reports.
         */
        public static DetectResult cacheHitReportOf(PreloadTask task) {
            return task.buildCacheHitReport();
        }

        public static DetectResult fileReportOf(PreloadTask task) {
            return task.buildFileReport();
        }

        public static DetectResult errorReportOf(PreloadTask task, Exception exc) {
            return task.buildErrorReport(exc);
        }

        public PreloadTask(String fileName, String url, long startMillis) {
            this.fileName = fileName;
            this.startMillis = startMillis;
            this.url = url;
        }

        @Override // java.lang.Runnable
        public void run() {
            // This timer belongs to the task, so each load report covers only this task's own
            // steps.
            long startMillis = System.currentTimeMillis();
            // This is the same path that copyAsset writes to and that downloadTo targets.
            String str = AssetPreloader.this.cacheDir + AssetPreloader.this.subDir + File.separator + this.fileName;
            if (isFileReady(str)) {
                markLoaded(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(717094704)), System.currentTimeMillis() - startMillis);
                return;
            }
            // A copy failure is reported and swallowed, so the task still goes on to the download
            // step.
            try {
                copyAsset(AssetPreloader.this.context, AssetPreloader.this.subDir + FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1275993758)) + this.fileName, AssetPreloader.this.cacheDir + AssetPreloader.this.subDir + File.separator + this.fileName);
            } catch (Exception e) {
                SdkTelemetryReporter.getInstance().track(() -> buildErrorReport(e));
                AssetPreloader.this.reportError(e);
            }
            // Rechecked after the copy, since copyAsset writes nothing when the asset is not
            // bundled.
            if (isFileReady(str)) {
                markLoaded(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(139934044)), System.currentTimeMillis() - startMillis);
                return;
            }
            // A download counts only if the file then also passes the hash check.
            if (downloadTo(str)) {
                if (isFileReady(str)) {
                    markLoaded(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(72008396)), System.currentTimeMillis() - startMillis);
                    return;
                }
            }
            // Every source failed: a failed load is reported, and the task still counts as
            // finished so the last-task check can complete.
            trackLoad(StringTable.get(1246660039), false, System.currentTimeMillis() - startMillis);
            checkAllDone();
        }
    }
}
