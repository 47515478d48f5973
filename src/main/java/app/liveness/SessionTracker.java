/*
 * Tracks one liveness detection session tied to an Activity. It counts frames, events, actions and
 * retries, keeps the best quality score per status name, samples device sensors and assembles the
 * final report JSON. The constructor builds base info, queues a first supplier and registers
 * lifecycle callbacks; startReport starts the sensor tasks; per-frame calls feed the counters and
 * the two frame monitors; createReport flushes queued picture logs, adds frame and end-of-session
 * sensor data and merges base info; stop halts sensors and schedules saving and uploading.
 * Telemetry entries come from the private builders, handed to SdkTelemetryReporter through
 * suppliers or reached through the static access methods.
 */
package app.liveness;

import format.ElapsedKeyFormatter;

import app.sdk.FaceNativeBridge;
import app.parcel.StringTable;
import app.handler.SystemInfo;
import detection.CaptureState;
import util.JsonUtil;
import app.util.TimeStats;
import settings.DetectionRequest;
import analytics.EventBuilder;
import events.DetectResult;
import events.EventLogger;
import events.Supplier;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered on the Application as lifecycle callbacks, so it receives events for every activity
 * and filters them by class name in trackActivity.
 */
public class SessionTracker extends ErrorHandler implements Application.ActivityLifecycleCallbacks{
    /**
     * Plain int bumped by incrementActivityCount; it seeds the second key derivation in
     * buildSummaryInfo.
     */
    int activityCount;
    /**
     * Best quality score seen per status name. addPictureLog writes a picture only when a score is
     * new or beats the stored one. It is a plain HashMap and is touched without the lock.
     */
    private final Map<String, Float> maxScores;
    /**
     * Collects named event info entries during the session; create() turns them into the report
     * JSON. The anonymous subclass supplies the model, parameter and native library version
     * strings from the native side.
     */
    private final ai.advance.event.SdkEventReport eventReporter;
    /**
     * One object per ready event holding its frame index and frame count. Appended under lock in
     * saveEvent and placed by reference into the summary params.
     */
    JSONArray events;
    Activity currentActivity;
    private final EventLogger config;
    /**
     * Zero until initTasks runs; then the shared start timestamp of all sensor tasks.
     */
    long startTime = 0;
    /**
     * Copy-on-write so flushEvents can walk it while frame callbacks append. Entries are copied
     * into the report, never removed.
     */
    private final CopyOnWriteArrayList<JSONObject> pendingReports;
    /**
     * Null until startReport calls initTasks, which is why stop and finishTasks check for null
     * first.
     */
    private List<SensorRecorder> tasks;
    /**
     * Stays null if initReporter fails. createReport then throws inside its try and reports the
     * error.
     */
    private JSONObject baseInfo;
    /**
     * Frames passed to recordFrame.
     */
    final AtomicInteger receivedCount;
    /**
     * Bumped by incrementErrorCount.
     */
    final AtomicInteger  retryCount;
    /**
     * Frames that produced a ready event, bumped in onEventReady. Together with frameCount it
     * gives the ratio in buildDeviceReport.
     */
    final AtomicInteger eventCount;
    final AtomicInteger actionCount;
    final AtomicInteger otherCount;
    /**
     * Per-stage action timings, frame costs and session stats. buildDeviceReport averages them.
     */
    final FrameStats resourceMonitor;
    /**
     * Per-frame source records, filled only while the RPT_FRAME feature is enabled.
     */
    final FrameStatsCollector frameMonitor;
    /**
     * Plain int, incremented without synchronization, used as the divisor of the ratio in
     * buildDeviceReport.
     */
    int frameCount;
    /**
     * Makes finishTasks run its body at most once, even if createReport is called again.
     */
    private boolean flushed;
    /**
     * The linear-acceleration sensor task. Unlike the other tasks it gets a RunnableSupplier
     * listener bound to this tracker.
     */
    MotionThresholdSensor pictureTask;
    /**
     * Guards the events array and the enqueue of the final RunnableSupplier in reportStop.
     */
    final Object lock = new Object();

    public SessionTracker(Activity activity, EventLogger config){
        // The application context goes to ErrorHandler. registerCallbacks and initReporter later
        // rely on it, through the context field.
        super(activity.getApplicationContext());

        this.currentActivity = activity;
        this.config = config;

        // All collections and counters are created before initReporter and registerCallbacks. Once
        // this is registered, lifecycle callbacks can reach a tracker whose fields are already
        // set.
        this.pendingReports = new CopyOnWriteArrayList<>();
        this.events = new JSONArray();
        this.maxScores = new HashMap<>();
        // The version getters are overridden so every report built from this reporter carries the
        // current native model, parameter and library versions.
        this.eventReporter = new ai.advance.event.SdkEventReport(context,
                FaceNativeBridge.resolve(StringTable.lookup(123229140)), LivenessSdk.getSDKVersion()) {
            @Override
            public String getNativeModelVersion() {
                return FaceNativeBridge.getModelVersion();
            }

            @Override
            public String getParamVersion() {
                return FaceNativeBridge.getParamVersion();
            }

            @Override
            public String getSoVersion() {
                return LivenessSdk.getNativeVersion();
            }
        };

        this.receivedCount = new AtomicInteger(0);
        this.retryCount = new AtomicInteger(0);
        this.eventCount = new AtomicInteger(0);
        this.actionCount = new AtomicInteger(0);
        this.otherCount = new AtomicInteger(0);

        resourceMonitor = new FrameStats();
        frameMonitor = new FrameStatsCollector();

        // Base info must exist before any supplier builds the base-info entry; if it fails,
        // baseInfo stays null and the error is reported.
        initReporter();
        // Queues the first supplier (code 2) as soon as the tracker exists, before startReport.
        trackSupplier(new RunnableSupplier(this, 2));
        registerCallbacks();
    }

    /**
     * Appends one object with the record's frame index and frame count. The lock keeps this append
     * from racing with other users of the events array. A failure is reported, not thrown.
     */
    public void saveEvent(LivenessResult record) {
        try {
            synchronized (lock) {
                JSONObject eventData = new JSONObject();
                JsonUtil.put(eventData, FaceNativeBridge.resolve(StringTable.lookup(2021906874)), record.frameIndex);
                JsonUtil.put(eventData, FaceNativeBridge.resolve(StringTable.lookup(286019071)), record.frameCount);
                events.put(eventData);
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * Counts the event of a captured frame, records its stats and logs its picture.
     */
    public void onEventReady(FrameCapture frame) {
        // The counter is bumped before the record is saved, so eventCount includes this frame even
        // if saveEvent fails. The stage timing is recorded by stage and frame count, then the
        // picture logic runs on the same record.
        LivenessResult eventRecord = frame.getEventRecord();
        eventCount.incrementAndGet();
        resourceMonitor.recordAction(eventRecord.currentStage, eventRecord.frameCount);
        saveEvent(eventRecord);
        addPictureLog(frame, eventRecord);
    }

    /**
     * Uses one resolved string as both the action and the single param key. The value is baseInfo
     * as is, which may be null if initReporter failed.
     */
    private DetectResult buildBaseInfo() {
        String action = StringTable.lookup(97901438);
        String method = String.valueOf(FaceNativeBridge.resolve(action));
        HashMap<String, Object> params = new HashMap<>();
        params.put(FaceNativeBridge.resolve(action), this.baseInfo);
        DetectResult log = new DetectResult();
        log.action = method;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * The only builder here marked async. The events array is placed by reference, not copied, and
     * the counters are read once at build time.
     */
    private DetectResult buildSummaryInfo() {
        String methodName = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(1343342000)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(FaceNativeBridge.resolve(StringTable.lookup(1090719447)), this.events);
        params.put(FaceNativeBridge.resolve(StringTable.lookup(1199383480)), this.actionCount.get());
        params.put(FaceNativeBridge.resolve(StringTable.lookup(496233121)), this.retryCount.get());
        params.put(FaceNativeBridge.resolve(StringTable.lookup(1555797349)), this.eventCount.get());
        params.put(FaceNativeBridge.resolve(StringTable.lookup(1162261486)), this.receivedCount.get());
        // The key for otherCount is derived in two steps through ElapsedKeyFormatter.uniqueKey:
        // the first call uses frameCount and a base key, and its result becomes the base key for
        // the second call with activityCount.
        String frameKey = FaceNativeBridge.resolve(StringTable.lookup(2144235532));
        String activityKey = ElapsedKeyFormatter.uniqueKey(this.frameCount, params, frameKey, StringTable.lookup(196341170));
        params.put(ElapsedKeyFormatter.uniqueKey(this.activityCount, params, activityKey, StringTable.lookup(172058860)), this.otherCount);
        DetectResult log = new DetectResult();
        log.action = methodName;
        log.params = params;
        log.async = true;
        return log;
    }

    /**
     * Carries only an action name and an empty param map.
     */
    private static DetectResult buildEmptyEvent() {
        String action = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(620728105)));
        HashMap<String, Object> params = new HashMap<>();
        DetectResult log = new DetectResult();
        log.action = action;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * Reads the current SdkConfig and copies selected fields into a flat map. Any exception while
     * filling fields drops the rest silently, and the entry is still built.
     */
    private static DetectResult buildSdkInfo() {
        String action = FaceNativeBridge.resolve(StringTable.lookup(1254061614));
        String event = String.valueOf(action);
        HashMap<String, Object> extrFields = new HashMap<>();
        DetectionRequest config = SdkConfig.getConfig();
        JSONObject fields = new JSONObject();
        try {

            String typeKey = StringTable.lookup(497286221);
            // Type 0 omits the type field. Types 1 and 2 map to two fixed strings. Any other value
            // throws a NullPointerException, caught below, so no field is written at all and
            // params end up empty.
            if(config.type!=0){
                String type;
                switch (config.type) {
                    case 1:type = StringTable.lookup(515204549);break;
                    case 2:type = StringTable.lookup(675115452);break;
                    default:throw null;
                }
                fields.put(FaceNativeBridge.resolve(typeKey), type);
            }
            // In org.json, putting null removes the key, so this entry and the one below never
            // appear in the result.
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(2047342358)), null);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(1409603442)), config.appId);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(1497742375)), config.debug);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(354154396)),null);
            if (null != config.source) {
                fields.put(FaceNativeBridge.resolve(StringTable.lookup(1319190329)), config.source.getLabel());
            }

            fields.put(FaceNativeBridge.resolve(StringTable.lookup(183342871)),config.scope);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(329734734)),config.mode);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(2129927877)),config.level);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(861760562)),config.count);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(2004962981)),0);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(798825989)),config.version);
            fields.put(FaceNativeBridge.resolve(StringTable.lookup(1571184293)),0L);
        } catch (Exception ignore) {}
        // Copies the JSONObject into a HashMap key by key. A value that cannot be read is kept as
        // a null entry rather than dropped.
        try {
            HashMap<String, Object> value = new HashMap<>();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object nameValue;
                try {
                    nameValue = fields.get(key);
                } catch (Exception ignored) {
                    nameValue = null;
                }
                value.put(key, nameValue);
            }
            extrFields.putAll(value);
        } catch (Exception ignore) {}
        DetectResult log = new DetectResult();
        log.action = event;
        log.params = extrFields;
        log.async = false;
        return log;
    }

    private static DetectResult buildCompareInfo(CaptureState state1,
                                                 CaptureState state2) {
        // Each of the two capture states is stored under its own key.
        String methodName = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(1372300500)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(1243650371), state1);
        params.put(FaceNativeBridge.resolve(StringTable.lookup(492375465)), state2);
        DetectResult log = new DetectResult();
        log.action = methodName;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * The parameter order differs from trackDeviceInfo, which reorders its arguments when calling
     * this.
     */
    private static DetectResult buildDeviceInfo(int feature,boolean loadNative2,int loadLibrary) {
        String action = String.valueOf(UiEvent.device_support_check_finished);
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(1860825228), feature);
        // Picks the result text in order. If loadNative2 is true, it uses the first string.
        // Otherwise, a loadLibrary of -1 gives the second string, and a loaded native library
        // gives the third. Otherwise the text is built around Build.CPU_ABI. For example,
        // loadNative2 false, loadLibrary 0 and native not loaded gives that ABI message.
        String res = loadNative2 ? StringTable.lookup(1067504769) :
                (loadLibrary == -1) ?
                        FaceNativeBridge.resolve(StringTable.lookup(1175264398)) :
                        FaceNativeBridge.isNativeLoaded() ? FaceNativeBridge.resolve(StringTable.lookup(2046428798)) :
                                FaceNativeBridge.resolve(StringTable.lookup(1491505480))+ Build.CPU_ABI + FaceNativeBridge.resolve(StringTable.lookup(601352785));
        params.put(StringTable.lookup(306054894), res);
        DetectResult log = new DetectResult();
        log.action = action;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * Records the lifecycle type string and the activity's fully qualified class name.
     */
    private static DetectResult buildActivityInfo(String type,Activity activity) {
        String action = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(1613711683)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(1745803676), type);
        params.put(FaceNativeBridge.resolve(StringTable.lookup(2107434917)), activity.getClass().getName());
        DetectResult log = new DetectResult();
        log.action = action;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * Records an event name with the detect state object itself, not a copy or string.
     */
    private static DetectResult buildEventInfo(String type,DetectState state) {
        String action = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(1624063693)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(1578758873), type);
        params.put(StringTable.lookup(2137495273), state);
        DetectResult log = new DetectResult();
        log.action = action;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * Called with the previously stored best score. The entry pairs it with the new quality score,
     * the status name and the current stage name.
     */
    private static DetectResult buildScoreInfo(LivenessResult record, Float score) {
        String action = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(1048993733)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(375340369), record.statusName);
        params.put(FaceNativeBridge.resolve(StringTable.lookup(496896227)), score);
        params.put(FaceNativeBridge.resolve(StringTable.lookup(1761175775)), record.faceConfig.qualityScore);
        params.put(StringTable.lookup(713128342), record.currentStage.name());
        DetectResult log = new DetectResult();
        log.action = action;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * The quality score's key is derived through ElapsedKeyFormatter.uniqueKey with -1 as its
     * number.
     */
    private static DetectResult buildPictureInfo(LivenessResult record) {
        String action = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(77020935)));
        HashMap<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(1636589188), record.statusName);
        params.put(ElapsedKeyFormatter.uniqueKey(-1, params, FaceNativeBridge.resolve(StringTable.lookup(1767844166)),StringTable.lookup(1581057037)), record.faceConfig.qualityScore);
        params.put(StringTable.lookup(581704801), record.currentStage.name());
        DetectResult log = new DetectResult();
        log.action = action;
        log.params = params;
        log.async = false;
        return log;
    }

    /**
     * Flattens a JSON string into params. If the message is not valid JSON, the error is reported
     * and null is returned, so callers must handle a null entry.
     */
    private DetectResult buildJsonInfo(String message){
        try {
            String action = String.valueOf(FaceNativeBridge.resolve(StringTable.lookup(943305402)));
            HashMap<String, Object> extrFields = new HashMap<>();
            JSONObject fields =  new JSONObject(message);
            try {
                HashMap<String, Object> value = new HashMap<>();
                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object nameValue;
                    try {
                        nameValue = fields.get(key);
                    } catch (Exception ignored) {
                        nameValue = null;
                    }
                    value.put(key, nameValue);
                }
                extrFields.putAll(value);
            } catch (Exception ignore) {}
            DetectResult log = new DetectResult();
            log.action = action;
            log.params = extrFields;
            log.async = false;
            return log;
        }catch (Exception e){
            reportError(e);
        }
        return null;
    }

    // Static accessors to the private builders and callbacks.
    public static DetectResult accessDeviceReport(SessionTracker tracker, JSONObject taskReport) {
        // Passes taskReport through, which may be null.
        return tracker.buildDeviceReport(taskReport);
    }

    public static DetectResult accessBaseInfo(SessionTracker tracker) {
        return tracker.buildBaseInfo();
    }

    public static DetectResult accessScoreInfo(LivenessResult record, Float score) {
        return buildScoreInfo(record, score);
    }

    public static DetectResult accessEventInfo(String type, DetectState state) {
        return buildEventInfo(type, state);
    }

    public static DetectResult accessActivityInfo(String type, Activity activity) {
        return buildActivityInfo(type, activity);
    }

    public static void accessReleaseMode(SessionTracker tracker) {
        tracker.trackReleaseMode();
    }

    public static DetectResult accessSummaryInfo(SessionTracker tracker) {
        return tracker.buildSummaryInfo();
    }

    public static DetectResult accessEmptyEvent() {
        return buildEmptyEvent();
    }

    public static DetectResult accessCompareInfo(CaptureState state1, CaptureState state2) {
        return buildCompareInfo(state1, state2);
    }

    public static DetectResult accessSdkInfo() {
        return buildSdkInfo();
    }

    public static void accessUnregisterCallbacks(SessionTracker tracker) {
        tracker.unregisterCallbacks();
    }

    public static DetectResult accessPictureInfo(LivenessResult record) {
        return buildPictureInfo(record);
    }

    public static DetectResult accessJsonInfo(SessionTracker tracker, String message) {
        return tracker.buildJsonInfo(message);
    }

    /**
     * Queues on the shared reporter without this tracker's config. trackCompare and
     * trackDeviceInfo pass config instead.
     */
    private void trackSupplier(Supplier eventSupplier) {
        SdkTelemetryReporter.getInstance().track(eventSupplier);
    }

    private void trackActivity(Activity activity, String type){
        // Matches by class name, not instance, so lifecycle events of other activities are
        // ignored, but a second instance of the same activity class is tracked too.
        if (TextUtils.equals(activity.getClass().getName(), this.currentActivity.getClass().getName())) {
            // Code 7 with the type string and activity becomes an activity-info entry through the
            // supplier.
            trackSupplier(new MultiActionSupplier(type,7, activity));
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Each lifecycle callback below forwards a distinct looked-up type string. The name given
        // to a callback is what appears in its entry.
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(876239193)));
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(588448834)));
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(918514102)));
    }


    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(1925735177)));
    }
    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(1154470892)));
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(1207626357)));
    }
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        trackActivity(activity,FaceNativeBridge.resolve(StringTable.lookup(2049488164)));
    }

    private void initTasks() {
        // The local startTime shadows the field. Both hold one timestamp, shared so all tasks
        // measure from the same origin.
        long startTime = System.currentTimeMillis();
        this.startTime = startTime;
        this.tasks = new ArrayList<>();
        // Four sensor types are sampled by TimedTask, each under its own resolved session name.
        this.tasks.add(new TimedTask(this.context,Sensor.TYPE_LIGHT,FaceNativeBridge.resolve(StringTable.lookup(1306207641)), startTime));
        this.tasks.add(new TimedTask(this.context,Sensor.TYPE_PRESSURE,FaceNativeBridge.resolve(StringTable.lookup(1409160420)), startTime));
        this.tasks.add(new TimedTask(this.context,Sensor.TYPE_PROXIMITY,FaceNativeBridge.resolve(StringTable.lookup(810695815)), startTime));
        this.tasks.add(new TimedTask(this.context,Sensor.TYPE_RELATIVE_HUMIDITY,FaceNativeBridge.resolve(StringTable.lookup(2142920765)), startTime));
        this.tasks.add(new AccelerationDetector(this.context,startTime));
        // Kept in a field so its listener can call back into this tracker.
        this.pictureTask = new MotionThresholdSensor(this.context, Sensor.TYPE_LINEAR_ACCELERATION,FaceNativeBridge.resolve(StringTable.lookup(1155903845)), startTime);
        this.pictureTask.setListener(new RunnableSupplier(this, 1));
        this.tasks.add(this.pictureTask);
        this.tasks.add(new MotionThresholdSensor(this.context, Sensor.TYPE_GYROSCOPE,FaceNativeBridge.resolve(StringTable.lookup(1667822036)), startTime));
        // The start time is recorded first. Then each task's initial data is recorded under a
        // prefix plus its sessionName, and only the motion-threshold tasks are started here.
        this.eventReporter.addEventInfo(FaceNativeBridge.resolve(StringTable.lookup(1242182373)), startTime);
        for (SensorRecorder task: this.tasks) {
            this.eventReporter.addEventInfo(FaceNativeBridge.resolve(StringTable.lookup(735119704)) + task.sessionName, task.getData());
            if(task instanceof  MotionThresholdSensor){
                ((MotionThresholdSensor) task).startCollecting();
            }
        }
        // A second timestamp after setup, so the report can show how long task setup took.
        this.eventReporter.addEventInfo(FaceNativeBridge.resolve(StringTable.lookup(853367577)), System.currentTimeMillis());
    }

    /**
     * Builds the immediate device entry: averaged per-channel timings, frame and session averages,
     * the no-event ratio, CPU and memory, OS level and build identifiers, and, with RPT_FRAME
     * enabled, the caller's task report.
     */
    private DetectResult buildDeviceReport(JSONObject taskReport) {
        EventBuilder device = new EventBuilder(FaceNativeBridge.resolve(StringTable.lookup(225461617)));

        ConcurrentHashMap<String, TimeStats> map = resourceMonitor.getActionStatsMap();
        for (String channel : map.keySet()) {
            TimeStats timeStats = map.get(channel);
            if (timeStats == null) {
                continue;
            }
            // Locale.ENGLISH keeps lowercasing fixed whatever the device locale, so key names do
            // not change with the user's language settings.
            String key = channel.toLowerCase(Locale.ENGLISH) + FaceNativeBridge.resolve(StringTable.lookup(1585008930));
            device.put(Math.round(timeStats.average()),key);
        }

        device.put(Math.round(resourceMonitor.getFrameStats().average()),FaceNativeBridge.resolve(StringTable.lookup(795882368)));
        device.put(Math.round(resourceMonitor.getSessionStats().average()),FaceNativeBridge.resolve(StringTable.lookup(351077767)));

        // The cast applies to the difference, so the division is done in float. For example, 200
        // frames and 50 events give 150 / 200 = 0.75. With frameCount 0 it does not throw: 0/0
        // gives NaN.
        device.put((float) (this.frameCount - this.eventCount.get()) / this.frameCount,FaceNativeBridge.resolve(StringTable.lookup(600864663)));

        try {
            Context context1 = this.context;
            device.put(SystemInfo.cpuCores(),FaceNativeBridge.resolve(StringTable.lookup(856595078)));

            // -1 is what is reported if the memory lookup throws.
            long memSize= -1;
            try {
                ActivityManager activityManager1 = (ActivityManager) context1.getSystemService(StringTable.lookup(1774057171));
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager1.getMemoryInfo(info);
                // Shifting by 10 turns bytes into KiB. For example, 4294967296 bytes >> 10 =
                // 4194304.
                memSize = info.totalMem>>10;
            }catch (Exception ignore){}

            device.put(memSize,(FaceNativeBridge.resolve(StringTable.lookup(1686697943))));
            device.put(Build.VERSION.SDK_INT,FaceNativeBridge.resolve(StringTable.lookup(1075608133)));
            device.put(Build.BRAND+FaceNativeBridge.resolve(StringTable.lookup(1227389363))+Build.HARDWARE,FaceNativeBridge.resolve(StringTable.lookup(98455831)));
            device.put(Build.CPU_ABI,FaceNativeBridge.resolve(StringTable.lookup(551243171)));
            // One key is removed from the task report before it is merged, which changes the
            // caller's object as well.
            if(FaceNativeBridge.isFeatureEnabled(FeatureFlag.RPT_FRAME.name())){
                if(taskReport!=null){
                    taskReport.remove(FaceNativeBridge.resolve(StringTable.lookup(944839211)));
                }
                device.addJson(taskReport);
            }
        } catch (Exception ignore) {
        }
        // Marked for immediate sending, unlike the other builders, which set only async.
        device.immediate = true;
        DetectResult log = device.build();
        return log;
    }

    /**
     * Adds the frame performance info when frame reporting is enabled.
     */
     private void addFrameInfo() {
         // Frame info is added only with RPT_FRAME enabled. Any failure is reported and the report
         // goes ahead without it.
         try {
             if(FaceNativeBridge.isFeatureEnabled(FeatureFlag.RPT_FRAME.name())){
                 eventReporter.addEventInfo(FaceNativeBridge.resolve(StringTable.lookup(848412621)), frameMonitor.toJson());
             }
         } catch (Exception e) {
             reportError(e);
         }
     }

    /**
     * Must run before createReport for sensor data to be collected. Calling it twice replaces the
     * task list and restarts the timing.
     */
    public void startReport(){
        initTasks();
        frameMonitor.setRetentionHours(FaceNativeBridge.sessionName());
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolve(StringTable.lookup(1081547773)));
    }

    /**
     * The frame JSON is snapshotted only when RPT_FRAME is enabled; otherwise the code 9 supplier
     * gets null.
     */
    public void reportStop() {
        JSONObject frameReport = null;
        if(FaceNativeBridge.isFeatureEnabled(FeatureFlag.RPT_FRAME.name())){
            frameReport = frameMonitor.toJson();
        }
        trackSupplier(new MultiActionSupplier(this, 9, frameReport));
        // Enqueueing under lock keeps the code 0 supplier from being queued in the middle of a
        // saveEvent append. The lock does not cover when the supplier later runs.
        synchronized (lock) {
            trackSupplier(new RunnableSupplier(this, 0));
        }
    }

    /**
     * Builds the final report and adds the base info to it.
     */
    public JSONObject createReport() {
        String key1  = StringTable.lookup(608341617);
        // Pending picture logs and frame info go into the reporter before create() so they are
        // part of the report.
        flushEvents();
        // 添加帧性能信息
        addFrameInfo();
        JSONObject report = this.eventReporter.create();

        // Sensor end data is added after create(). The flushed flag makes this run once.
        finishTasks();
        try {
            // Copies a nested object from base info into a section of the report under one key. A
            // missing key or null baseInfo throws, is reported, and the report is still returned.
            JSONObject json = report.getJSONObject(FaceNativeBridge.resolve(key1));
            json.putOpt(FaceNativeBridge.resolve(StringTable.lookup(862403630)), this.baseInfo.getJSONObject(FaceNativeBridge.resolve(key1)).getJSONObject(FaceNativeBridge.resolve(StringTable.lookup(1827225045))));
        } catch (Throwable e) {
            reportError(e);
        }
        return report;
    }

    /**
     * Delegates to reportStop without further steps.
     */
    public void finishReport() {

        reportStop();
    }

    public void incrementActionCount() {
        this.actionCount.incrementAndGet();
    }

    /**
     * Increments retryCount, which the summary reports under its own key.
     */
    public void incrementErrorCount() {
        this.retryCount.incrementAndGet();
    }

    public void incrementOtherCount() {
        this.otherCount.incrementAndGet();
    }

    public void incrementFrameCount() {
        // Increments without synchronization, then lets the resource monitor update its frame
        // rate.
        this.frameCount++;
        this.resourceMonitor.updateFrameRate();
    }

    /**
     * Counts every received frame and its processing cost. The frame source is recorded only when
     * RPT_FRAME is enabled.
     */
    public void recordFrame(FrameCapture frame) {
        if(FaceNativeBridge.isFeatureEnabled(FeatureFlag.RPT_FRAME.name())){
            frameMonitor.recordFrame(frame.source);
        }
        this.resourceMonitor.recordFrame(frame.costMillis);
        this.receivedCount.incrementAndGet();
    }

    public void trackCompare(CaptureState s1, CaptureState s2) {
        // The states are passed to the supplier in reverse order, s2 before s1, with this
        // tracker's config.
        SdkTelemetryReporter.getInstance().track(new MultiActionSupplier(s2,8, s1),this.config);
    }

    public void trackEvent(String name,DetectState state) {
        // Code 10 routes the name and state to an event-info entry.
        trackSupplier(new MultiActionSupplier(name,10,state));
    }

    private void registerCallbacks() {
        try{
            ((Application) context).registerActivityLifecycleCallbacks(SessionTracker.this);
        }catch (Exception e){
            reportError(e);
        }
    }

    public void incrementActivityCount() {
        this.activityCount++;
    }

    private void addPictureLog(FrameCapture frame,LivenessResult record) {
        // First part: a nested object in the raw result, if present, is stamped with the frame
        // timestamp and queued for flushEvents.
        JSONObject payload = record.rawJson;
        if (null != payload) {
            JSONObject previous = payload.optJSONObject(FaceNativeBridge.resolve(StringTable.lookup(1062662497)));
            if (null != previous) {
                try {
                    previous.put(FaceNativeBridge.resolve(StringTable.lookup(1549094578)), frame.timestamp);
                    this.pendingReports.add(previous);
                } catch (Exception e) {
                    reportError(e);
                }
            }
            // Pictures are considered only for records that allow retry, carry a face result and a
            // non-empty status name. That name also serves as the write path.
            if (record.allowRetry && null != record.faceConfig){
                if(!TextUtils.isEmpty(record.statusName)){
                    // A known status writes a new picture only if its quality strictly beats the
                    // stored score. For example, with 0.8 stored, 0.85 logs a score entry with
                    // 0.8, writes the picture and stores 0.85, while 0.8 returns without storing.
                    // A stored null also returns.
                    if (this.maxScores.containsKey(record.statusName)) {
                        Float score = this.maxScores.get(record.statusName);
                        if (null == score || null == record.faceConfig || !(score < record.faceConfig.qualityScore)) {
                            return;
                        }
                        trackSupplier(new MultiActionSupplier(record,11, score));
                        writeBytes(frame.encodeByType(EncodeType.LOG_PICTURE), record.statusName);
                    } else {
                        // A first-seen status always writes its picture and records a choice
                        // entry.
                        trackSupplier(new ChoiceSupplier(record,1));
                        writeBytes(frame.encodeByType(EncodeType.LOG_PICTURE), record.statusName);
                    }
                    this.maxScores.put(record.statusName, record.faceConfig.qualityScore);
                }
            }
        }
    }

    /**
     * Copies every pending object into one array stored under a single key. The list is not
     * cleared, so a later call adds the full list again.
     */
    private void flushEvents() {
        try {
            if(null!=pendingReports&&!pendingReports.isEmpty()){
                JSONArray queue = new JSONArray();
                for (int i = 0; i < pendingReports.size(); i++) {
                    queue.put(pendingReports.get(i));
                }
                try {
                    this.eventReporter.addEventInfo(FaceNativeBridge.resolve(StringTable.lookup(717451535)),queue);
                } catch (Exception e) {
                    reportError(e);
                }
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void trackDeviceInfo(boolean loadNative2,int loadLibrary,int feature) {
        // The lambda defers building until the reporter invokes it. Arguments are reordered to
        // match buildDeviceInfo's signature.
        SdkTelemetryReporter.getInstance().track(()->buildDeviceInfo(feature,loadNative2,loadLibrary), this.config);
    }

    @Override
    public void stop() {
        // Queues the session-end entries before sensors stop, then schedules the frame monitor
        // save.
        prepareReport();

        frameMonitor.scheduleSave();
        if (null != tasks && !tasks.isEmpty()) {
            for (SensorRecorder task : tasks) {
                task.stop();
            }
        }
        // After 500 ms the main thread runs action 4 for this tracker, while the calls below
        // continue without waiting.
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(4,this),500);
        if (null != context) {
            // Pending media upload uses the application context and the config wrapped by
            // EventLogger.
            TrackingUploader.uploadPendingMedia(context.getApplicationContext(), EventLogger.wrap(config));
        }
        // ErrorHandler's stop runs last, after all the tracker's own shutdown steps.
        super.stop();
    }

    private void unregisterCallbacks() {
        try{
            ((Application) context).unregisterActivityLifecycleCallbacks(this);
        }catch (Exception e){
            reportError(e);
        }
    }

    private void initReporter() {
        try {
            Context context = this.context;
            // Builds base info from the application context and two resolved strings, with system
            // info created at level 4.
            ai.advance.event.BaseInfoReport builder = new ai.advance.event.BaseInfoReport(context,
                    FaceNativeBridge.resolve(StringTable.lookup(243458008)), FaceNativeBridge.resolve(StringTable.lookup(859422001)));
            builder.systemInfo = new SystemInfo(context, 4);
            this.baseInfo = builder.create();
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void prepareReport() {
        // Mode 4 goes out first, then a fresh session id from the native side is attached through
        // the code 6 supplier.
        trackSupplier(new ModeTask(4));
        String sessionId = FaceNativeBridge.nextSessionId();
        trackSupplier(new MultiActionSupplier(this,6, sessionId));
    }

    private void trackReleaseMode() {
        // Queues mode 3 through the shared reporter.
        trackSupplier(new ModeTask(3));
    }

    private void finishTasks() {
        if(!this.flushed){
            this.flushed = true;
            try {
                if (null != tasks) {
                    for (SensorRecorder task : tasks) {
                        // Motion sensors are stopped before their data is read, so the final
                        // snapshot does not change afterwards.
                        if(task instanceof MotionThresholdSensor){
                            ((MotionThresholdSensor) task).stopCollecting();
                        }
                        eventReporter.addEventInfo(FaceNativeBridge.resolve(StringTable.lookup(286647248)) + task.sessionName, task.getData());
                    }
                }
            } catch (Exception exp) {
                reportError(exp);
            }
        }
    }

    // Writes the bytes to the given path when both are present.
    private void writeBytes(byte[] bytes, String path) {
        if(null!=bytes && null!=path){
            FaceNativeBridge.writeBytesNative(bytes,path);
        }
    }

    public void trackMarkerOne() {
        // Each marker method sends its own fixed resolved string straight to the shared reporter.
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolve(StringTable.lookup(94901393)));
    }

    public void trackMarkerTwo() {
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolve(StringTable.lookup(1997010753)));
    }

}
