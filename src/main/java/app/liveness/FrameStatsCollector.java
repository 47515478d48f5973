/*
 * Finds repeated video frames. recordFrame hashes each frame's YUV bytes into a hex digest and
 * appends the frame number under that digest in frameHashes, which countFrames, getHashGroups and
 * toJson then read. A positive setRetentionHours starts LoadTask on a pooled thread, which refills
 * snapshots from a JSON file in the app's files directory and drops entries older than the window.
 * scheduleSave writes the snapshots back through SaveTask. summarizeSnapshots and SaveTask both
 * add this session's counts under the startTime key, so stored totals span recent sessions.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import app.parcel.StringTable;
import ai.advance.sdk.GuardianSdk;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import util.JsonUtil;
import app.util.TimeStats;

/**
 * Keeps a digest of each frame's YUV data and lists the number of every frame with that digest.
 * Per-digest counts are stored as snapshots keyed by the millisecond start time. They are only
 * loaded, saved and summed when retentionHours is positive.
 */
public class FrameStatsCollector {

    /**
     * Resolved once when the class loads; LoadTask and SaveTask both use this name under
     * Context.getFilesDir().
     */
    private static final String cacheFileName = FaceNativeBridge.decryptString(StringTable.lookup(297542191));
    /**
     * Zero or negative turns off snapshot loading, saving and summing. A positive value is hours,
     * which LoadTask multiplies by 3,600,000 to get an age limit in ms.
     */
    private int retentionHours;
    /**
     * Hex digest to the frame numbers seen with it, in arrival order; a list longer than one means
     * identical frame data.
     */
    private final ConcurrentHashMap<String, List<Integer>> frameHashes = new ConcurrentHashMap<>();
    /**
     * Key is a session start time in ms as a decimal string; value maps digest to frame count for
     * that session.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> snapshots = new ConcurrentHashMap<>();
    private final TimeStats durationStats = new TimeStats();
    /**
     * Runs LoadTask and SaveTask off the calling thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * This session's snapshot key, fixed at construction.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Reused buffer for the hex digest, emptied at the start of each recordFrame.
     */
    private final StringBuilder hexBuilder = new StringBuilder();

    /**
     * Static accessors through which the inner tasks reach this instance's state.
     */
    public static ConcurrentHashMap getSnapshots(FrameStatsCollector collector) {
        return collector.snapshots;
    }

    public static long getStartTime(FrameStatsCollector collector) {
        return collector.startTime;
    }

    public static ConcurrentHashMap getCountMap(FrameStatsCollector collector) {
        return collector.buildCountMap();
    }

    public static int getRetentionHours(FrameStatsCollector collector) {
        return collector.retentionHours;
    }

    public static String getCacheFileName() {
        return cacheFileName;
    }

    /**
     * Builds a fresh digest-to-count map from the current lists, so a digest seen on frames [3, 4,
     * 9] maps to 3. Later frames do not change a map already returned.
     */
    private ConcurrentHashMap<String, Integer> buildCountMap() {
        ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<Integer>> entry : frameHashes.entrySet()) {
            counts.put(entry.getKey(), entry.getValue().size());
        }
        return counts;
    }

    /**
     * Every key is resolved at runtime. groups is computed once and used for both the array and
     * its length. An exception stops the remaining puts, but the fields already added are still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray groups = this.getAllHashGroups();
            Pair<Integer, Integer> frameCount = this.countFrames();
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(1206496297)), frameCount.first);
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(1867094641)), frameCount.second);
            Pair<Integer, Integer> snapshotStats = this.summarizeSnapshots();
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(1841363948)), snapshotStats.first);
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(1627925535)), snapshotStats.second);
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(514846609)), this.getSpacedHashGroups());
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(445645974)), groups);
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(27268661)), groups.length());
            JsonUtil.put(json, FaceNativeBridge.decryptString(StringTable.lookup(1207374147)), this.getAverageTime());
        } catch (Exception ex) {
            TrackLog.logException(ex);
        }
        return json;
    }

    /**
     * Stores the current counts under startTime, replacing any earlier entry for this session,
     * then sums every snapshot with sumCounts. For example, snapshots {A: {x:1, y:3}, B: {z:2}}
     * give (6, 5). Returns (0, 0) when retention is off and (-1, -1) on any error.
     */
    public Pair<Integer, Integer> summarizeSnapshots() {
        if (retentionHours <= 0) {
            return Pair.create(0, 0);
        }
        try {
            snapshots.put(String.valueOf(startTime), this.buildCountMap());
            int totalFrames = 0;
            int duplicateFrames = 0;
            for (Map.Entry<String, ConcurrentHashMap<String, Integer>> entry : snapshots.entrySet()) {
                Pair<Integer, Integer> breakdown = sumCounts(entry.getValue());
                totalFrames += breakdown.first;
                duplicateFrames += breakdown.second;
            }
            return Pair.create(totalFrames, duplicateFrames);
        } catch (Throwable th) {
            TrackLog.logException(th);
            return Pair.create(-1, -1);
        }
    }

    /**
     * Hashes the frame's YUV bytes with a runtime-named digest algorithm, files the frame number
     * under the hex digest and records the elapsed ms for getAverageTime. On any error the frame
     * is logged and not counted.
     */
    public void recordFrame(YuvFrame frame) {
        try {
            long start = System.currentTimeMillis();
            byte[] digest = MessageDigest.getInstance(
                    FaceNativeBridge.decryptString(StringTable.lookup(105419531))
                ).digest(frame.getYuvData());
            hexBuilder.setLength(0);
            for (byte b : digest) {
                // Masking makes the byte unsigned, so -1 becomes ff rather than ffffffff.
                // Single-digit values get a leading zero, so 0x0A gives 0a, which keeps every byte
                // at two characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    hexBuilder.append('0');
                }
                hexBuilder.append(hex);
            }
            String hexDigest = hexBuilder.toString();

            // A synchronized list is created the first time a digest appears; later frames with
            // that digest append to it.
            if (!frameHashes.containsKey(hexDigest)) {
                frameHashes.put(hexDigest, Collections.synchronizedList(new java.util.ArrayList<Integer>()));
            }
            frameHashes.get(hexDigest).add(frame.getFrameNumber());
            long duration = System.currentTimeMillis() - start;
            // The duration is in ms, cast to int for TimeStats.
            durationStats.record((int) duration);
        } catch (Throwable th) {
            TrackLog.logException(th);
        }
    }

    // With collectAll false, only values more than one apart from the last kept value are taken.
    private JSONArray getHashGroups(boolean collectAll) {
        // Digests seen only once are skipped, and a group is emitted only if at least two numbers
        // survive filtering. For example, with collectAll false, [4, 5, 6, 9] keeps 4, skips 5
        // (not above 4+1), keeps 6 (above 4+1) and keeps 9, giving [4, 6, 9]; [4, 5] keeps only 4
        // and is dropped. Errors give an empty array.
        try {
            JSONArray result = new JSONArray();
            for (List<Integer> frameNumbers : frameHashes.values()) {
                if (frameNumbers.size() <= 1) {
                    continue;
                }
                java.util.ArrayList<Integer> filtered = new java.util.ArrayList<>();
                // Starting at -2 means the first number is kept whenever it is zero or above.
                int lastAdded = -2;
                for (Integer frameNumber : frameNumbers) {
                    if (collectAll) {
                        filtered.add(frameNumber);
                    } else if (frameNumber > lastAdded + 1) {
                        filtered.add(frameNumber);
                        lastAdded = frameNumber;
                    }
                }
                if (filtered.size() > 1) {
                    result.put(new JSONArray(filtered));
                }
            }
            return result;
        } catch (Throwable th) {
            TrackLog.logException(th);
            return new JSONArray();
        }
    }

    /**
     * Null counts are skipped. duplicates counts every copy of a repeated digest, not just the
     * extras, so a digest seen 3 times adds 3 to both totals.
     */
    private Pair<Integer, Integer> sumCounts(ConcurrentHashMap<String, Integer> counts) {
        int total = 0;
        int duplicates = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Integer value = entry.getValue();
            if (value != null) {
                total += value;
                if (value > 1) {
                    duplicates += value;
                }
            }
        }
        return Pair.create(total, duplicates);
    }

    /**
     * Triggers a load only for positive values. LoadTask clears snapshots before reading, so the
     * file replaces in-memory snapshots rather than merging with them.
     */
    public void setRetentionHours(int hours) {
        retentionHours = hours;
        this.scheduleLoad();
    }

    private void scheduleLoad() {
        if (retentionHours <= 0) {
            return;
        }
        executor.execute(new LoadTask());
    }

    public JSONArray getAllHashGroups() {
        return this.getHashGroups(true);
    }

    public float getAverageTime() {
        return durationStats.average();
    }

    public JSONArray getSpacedHashGroups() {
        return this.getHashGroups(false);
    }

    /**
     * No-op when retention is off; the write happens later on the executor.
     */
    public void scheduleSave() {
        if (retentionHours <= 0) {
            return;
        }
        executor.execute(new SaveTask());
    }

    /**
     * Uses the same rule as sumCounts but reads the live lists, so list sizes 1, 2, 2 give (5, 4).
     * Returns (-1, -1) on error.
     */
    public Pair<Integer, Integer> countFrames() {
        try {
            int total = 0;
            int duplicates = 0;
            for (List<Integer> frameNumbers : frameHashes.values()) {
                total += frameNumbers.size();
                if (frameNumbers.size() > 1) {
                    duplicates += frameNumbers.size();
                }
            }
            return Pair.create(total, duplicates);
        } catch (Throwable th) {
            return Pair.create(-1, -1);
        }
    }

    /**
     * Reads the whole cache file, joining lines with a runtime-resolved separator, and parses it
     * as a JSON object keyed by ms timestamps. An empty file yields an empty string, which
     * JSONObject rejects, so the outer catch ends the load with snapshots empty. A key that is not
     * a long ends the loop, keeping the entries already added.
     */
    public class LoadTask implements Runnable {

        private LoadTask() {}

        @Override
        public void run() {
            try {
                FrameStatsCollector.getSnapshots(FrameStatsCollector.this).clear();
                Context context = GuardianSdk.getApplicationContext();
                // Without an application context nothing is loaded and snapshots stays cleared.
                if (context != null) {
                    File cacheFile = new File(context.getFilesDir(), FrameStatsCollector.getCacheFileName());
                    if (cacheFile.exists()) {
                        StringBuilder contents = new StringBuilder();
                        try {
                            try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    contents.append(line).append(
                                            FaceNativeBridge.decryptString(StringTable.lookup(1872062648))
                                    );
                                }
                            }
                        } catch (Exception ex) {
                            TrackLog.logException(ex);
                        }
                        JSONObject json = new JSONObject(contents.toString());
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            long timestamp = Long.parseLong(key);
                            // Keeps entries no older than the window; for example, 24 hours allows
                            // 86,400,000 ms.
                            if (System.currentTimeMillis() - timestamp <= (long) FrameStatsCollector.getRetentionHours(FrameStatsCollector.this) * 3600000L) {
                                JSONObject entry = json.getJSONObject(key);
                                ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();
                                Iterator<String> hashKeys = entry.keys();
                                while (hashKeys.hasNext()) {
                                    String hash = hashKeys.next();
                                    counts.put(hash, entry.getInt(hash));
                                }
                                FrameStatsCollector.getSnapshots(FrameStatsCollector.this).put(key, counts);
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                TrackLog.logException(th);
            }
        }
    }

    /**
     * Adds this session's counts only when startTime is missing, so an entry already stored by
     * summarizeSnapshots is kept as is. It then overwrites the file with every snapshot, including
     * loaded older sessions. All failures, including a null context, are swallowed without
     * logging.
     */
    public class SaveTask implements Runnable {

        private SaveTask() {}

        @Override
        public void run() {
            try {
                String startKey = String.valueOf(FrameStatsCollector.getStartTime(FrameStatsCollector.this));
                if (!FrameStatsCollector.getSnapshots(FrameStatsCollector.this).containsKey(startKey)) {
                    FrameStatsCollector.getSnapshots(FrameStatsCollector.this).put(startKey, FrameStatsCollector.getCountMap(FrameStatsCollector.this));
                }
                // JSONObject's Map constructor converts the nested count maps into nested objects.
                JSONObject snapshot = new JSONObject(FrameStatsCollector.getSnapshots(FrameStatsCollector.this));
                Context context = GuardianSdk.getApplicationContext();
                File cacheFile = new File(context.getFilesDir(), FrameStatsCollector.getCacheFileName());
                try (Writer writer = new FileWriter(cacheFile)) {
                    writer.write(snapshot.toString());
                } catch (IOException ex) {
                    // Write failures are ignored.
                }
            } catch (Throwable th) {
                // Failures while saving are ignored.
            }
        }
    }
}
