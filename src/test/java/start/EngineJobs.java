package start;

import ai.advance.sdk.GuardianSdk;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import app.audit.AuditImage;
import app.liveness.AccelerationDetector;
import app.liveness.BackImagePhase;
import app.liveness.DetectState;
import app.liveness.DetectionController;
import app.liveness.EdgeScoreDetector;
import app.liveness.SessionTracker;
import app.liveness.FaceSdk;
import app.liveness.FrameCapture;
import app.liveness.FrameStats;
import app.liveness.FrameStatsCollector;
import app.liveness.LivenessController;
import app.liveness.MotionThresholdSensor;
import app.liveness.SdkConfig;
import app.liveness.SensorRecorder;
import app.liveness.TimedTask;
import app.liveness.UiEvent;
import app.liveness.VideoRecorder;
import app.liveness.YuvFrame;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import app.util.TimeStats;
import detection.DetectionStage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;
import settings.DetectionRequest;

/**
 * The start's `job` lines of the liveness engine (README "The start"): FrameStats, a camera frame
 * through YuvFrame, the sensor recorders, and through a session (EngineSession): the frame
 * pipeline, DetectionController, the environment check and auth, the back-camera image, audit
 * images with the preview and best frames, the session telemetry, the frame cache and the video.
 */
public final class EngineJobs {
    private EngineJobs() {
    }

    static boolean run(String name, JSONObject args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "framestats": {
                FrameStats stats = new FrameStats();
                JSONArray frames = args.optJSONArray("frames");
                for (int i = 0; frames != null && i < frames.length(); i++) stats.recordFrame(frames.getInt(i));
                JSONObject actions = args.optJSONObject("actions");
                for (Iterator<String> it = actions == null ? null : actions.keys(); it != null && it.hasNext(); ) {
                    String action = it.next();
                    JSONArray times = actions.getJSONArray(action);
                    for (int i = 0; i < times.length(); i++) stats.recordAction(action.equals("null") ? null : DetectState.valueOf(action), times.getInt(i));
                }
                JSONArray intervals = args.optJSONArray("intervals");
                stats.updateFrameRate();
                for (int i = 0; intervals != null && i < intervals.length(); i++) {
                    Thread.sleep(intervals.getLong(i));
                    stats.updateFrameRate();
                }
                print("frames " + stats(stats.getFrameStats()) + ", session " + stats(stats.getSessionStats())
                        + String.format(", rate %.0f a second", stats.getSessionStats().rate));
                for (String action : new java.util.TreeSet<>(stats.getActionStatsMap().keySet())) print(action + " " + stats(stats.getActionStatsMap().get(action)));
                return true;
            }
            case "yuvframe": {
                int w = args.optInt("width", 640), h = args.optInt("height", 480);
                FaceNativeBridge.applyConfig(new JSONObject().put("OoOOOoo", args.optBoolean("native", true)).toString());
                byte[] nv21 = nv21(w, h, args.optJSONArray("face"));
                YuvFrame frame = new YuvFrame(nv21, w, h, args.optInt("orientation"), args.optBoolean("mirrored"));
                // as FrameCapture.captureFrame asks for it
                byte[] argb = frame.getScaledBytes(80, 300, FaceNativeBridge.OoOOOoo());
                print(argb == null ? "no pixels (invalid frame)" : argb.length / 4 + " pixels, 300x300 " + (argb.length == 300 * 300 * 4)
                        + ", bright " + bright(argb, 300));
                return true;
            }
            case "sensors":
                sensors(app, args);
                return true;
            case "liveness.frames":
                frames(args);
                return true;
            case "liveness.detection":
                detection(args);
                return true;
            case "liveness.environment":
                environment(args);
                return true;
            case "liveness.backimage":
                backImage(args);
                return true;
            case "liveness.images":
                images(args);
                return true;
            case "liveness.telemetry":
                telemetry(args);
                return true;
            case "liveness.framecache":
                frameCache(app, args);
                return true;
            case "liveness.video":
                video(args);
                return true;
            default:
                return false;
        }
    }

    /** A camera frame of the script: [left, top, right, bottom] a face, "none" a dark frame, "zero" all zero bytes. */
    public static byte[] frame(Object entry) throws Exception {
        if (entry instanceof JSONArray) return nv21(640, 480, (JSONArray) entry);
        byte[] frame = nv21(640, 480, null);
        if (entry.equals("none")) java.util.Arrays.fill(frame, (byte) 30);
        return frame;
    }

    /** The request with the blink stage's timeout (it is read from the session timeout) and the audit options. */
    private static DetectionRequest request(JSONObject args) {
        DetectionRequest request = SdkConfig.getConfig();
        request.sessionTimeoutMillis = args.optInt("blinkTimeout", request.sessionTimeoutMillis);
        request.options.enabled = args.has("auditDelay");
        if (args.has("auditDelay")) request.options.delaySeconds = (float) args.optDouble("auditDelay");
        return request;
    }

    /** Frames through the camera, FrameProcessor's workers and LivenessDetector, with the listener's calls each brings. */
    private static void frames(JSONObject args) throws Exception {
        EngineSession session = new EngineSession("", request(args), true).open();
        print("camera open: " + session.take());
        JSONArray frames = args.getJSONArray("frames");
        for (int i = 0; i < frames.length(); i++) {
            boolean analysed = session.frame(frame(frames.get(i)));
            print(frames.get(i) + (analysed ? " analysed: " : " dropped: ") + session.take());
            Thread.sleep(args.optLong("gap"));
        }
        session.finish();
    }

    /** A frame whose analysis gave this capture state in the stage, as the native answer carries them. */
    public static FrameCapture analysed(String state, DetectionStage stage) throws Exception {
        FrameCapture frame = new FrameCapture(new YuvFrame(new byte[640 * 480 * 3 / 2], 640, 480, 0, false));
        frame.finishEvent(new JSONObject().put(StringTable.get(763384181), state).put(StringTable.get(2133872894), true)
                .put(StringTable.get(1988161278), "MOTION_DETECTION_EYE_BLINK").put(StringTable.get(345904478), "MOTION_DETECTION_EYE_BLINK")
                .put(StringTable.get(626080231), stage.name()).put(StringTable.get(1100950751), StringTable.get(1241386080)).toString(), System.currentTimeMillis());
        return frame;
    }

    /** The session's DetectionController: a stage started, frames of the given capture states, waits; what the listener gets. */
    private static void detection(JSONObject args) throws Exception {
        EngineSession session = new EngineSession("", request(args), true);
        DetectionController machine = LivenessController.stateMachineOf(session.controller);
        DetectionStage stage = DetectionStage.valueOf(args.optString("stage", "BLINK"));
        machine.startStage(stage);
        print("stage " + stage + " started, times out after " + machine.getStageTimeout(stage) + " ms; calls before the main looper runs " + session.take());
        session.settle();
        print("after " + session.take());
        JSONArray steps = args.getJSONArray("frames");
        for (int i = 0; i < steps.length(); i++) {
            if (!(steps.get(i) instanceof JSONArray)) {
                Thread.sleep(steps.getLong(i));
                print("waited " + steps.getLong(i) + " ms: stage timed out " + machine.accept(stage));
                continue;
            }
            JSONArray step = steps.getJSONArray(i);
            for (int k = 0; k < step.getInt(1); k++) machine.reportFrameResult(analysed(step.getString(0), stage));
            session.settle();
            List<String> calls = session.take();
            String remaining = null;
            for (Iterator<String> it = calls.iterator(); it.hasNext(); ) {
                String call = it.next();
                if (!call.startsWith("onActionRemainingTimeChanged") && !call.startsWith("onMessage")) continue;
                if (call.startsWith("onAction")) remaining = call;
                it.remove();
            }
            print(step.getInt(1) + " x " + step.getString(0) + ": " + calls + (remaining == null ? "" : ", last " + remaining));
        }
        session.finish();
    }

    /** The session's start: CameraSession's environment check, then AuthThread's licence auth. */
    private static void environment(JSONObject args) throws Exception {
        EngineSession session = new EngineSession("", null, args.optBoolean("camera", true));
        if (args.optBoolean("cameraFails")) ShadowCamera.clearCameraInfo();
        ReflectionHelpers.setStaticField(FaceNativeBridge.class, "nativeLoaded", args.optBoolean("native", true));
        try {
            session.controller.finishCollecting();
        } finally {
            ReflectionHelpers.setStaticField(FaceNativeBridge.class, "nativeLoaded", true);
        }
        for (int i = 0; i < 40 && session.calls.stream().noneMatch(c -> c.startsWith("onDetectorInitComplete")); i++) session.settle();
        print(session.take() + ", error code " + FaceSdk.getErrorCode() + ", key stored " + FaceNativeBridge.getStoredKey());
        session.finish();
    }

    /** Behind the auth, CameraDetector's back-camera phase: the screen's back camera hands a frame (or none), then the phase's time runs out. */
    private static void backImage(JSONObject args) throws Exception {
        EngineSession session = new EngineSession("\"COLLECT_BEFORE_DETECTION_BACK_IMAGE\":" + args.optBoolean("collect", true)
                + ",\"OOoooOO000000\":" + args.optInt("timeout", 3000), null, true);
        session.controller.onAuthResult(true, "", 0);
        session.settle();
        print("auth passed on: " + backCalls(session));
        if (args.has("frame")) {
            // as the screen's back camera hands over its second frame
            session.controller.onYuvFrame(args.optInt("rotation"), frame(args.get("frame")), Camera.open(0).new Size(640, 480));
            for (int i = 0; i < 40 && !FaceNativeBridge.isBeforeDetectionBackCameraImageExists(); i++) Thread.sleep(25);
            session.settle();
            byte[] image = FaceNativeBridge.O0oooo0o0o0o0o00(BackImagePhase.BEFORE_DETECTION_BK_IMAGE.name().toLowerCase(Locale.ENGLISH));
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(image, 0, image.length);
            print("frame kept natively: JPEG " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", bright " + bright(bitmap));
        }
        ShadowLooper.idleMainLooper(args.optInt("timeout", 3000), TimeUnit.MILLISECONDS);
        session.settle();
        print("after " + args.optInt("timeout", 3000) + " ms: " + backCalls(session) + ", image exists " + FaceNativeBridge.isBeforeDetectionBackCameraImageExists());
        session.finish();
    }

    private static List<String> backCalls(EngineSession session) {
        List<String> calls = session.take();
        calls.removeIf(c -> !c.startsWith("onReset") && !c.startsWith("onFailure"));
        return calls;
    }

    /** The bounding box of the bright pixels of a bitmap. */
    private static String bright(android.graphics.Bitmap bitmap) {
        int l = bitmap.getWidth(), t = bitmap.getHeight(), r = -1, b = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) & 0xff) > 128) {
                    l = Math.min(l, x);
                    r = Math.max(r, x);
                    t = Math.min(t, y);
                    b = Math.max(b, y);
                }
            }
        }
        return r < 0 ? "none" : "[" + l + "," + t + "," + r + "," + b + "]";
    }

    /**
     * SessionTracker and LivenessTracker through a session: activities of the tracked class and of
     * another, sensor values, frames, the end; the events they wrote and the final report.
     */
    private static void telemetry(JSONObject args) throws Exception {
        SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        JSONArray values = args.optJSONArray("sensors");
        for (int i = 0; values != null && i < values.length(); i++) {
            int type = values.getJSONArray(i).getInt(0);
            if (manager.getDefaultSensor(type) == null) Shadows.shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        }
        EngineSession session = new EngineSession("\"OOooooO0\":" + args.optDouble("threshold", 5), null, true).open();
        // the tracker writes each event to a file named by the millisecond: one step a millisecond
        ActivityController<Activity> same = Robolectric.buildActivity(Activity.class);
        for (Runnable step : new Runnable[] {same::create, same::start, same::resume, same::pause, same::stop, same::destroy,
                () -> Robolectric.buildActivity(OtherActivity.class).setup()}) {
            step.run();
            session.flush();
        }
        String lifecycle = StringTable.get(1613711683);
        for (JSONObject event : session.events(lifecycle)) print("lifecycle " + event.get(StringTable.get(2107434917)) + " " + event.get(StringTable.get(1745803676)));
        for (int i = 0; values != null && i < values.length(); i++) {
            JSONArray e = values.getJSONArray(i);
            float[] v = new float[e.length() - 1];
            for (int k = 1; k < e.length(); k++) v[k - 1] = (float) e.getDouble(k);
            Sensor sensor = manager.getDefaultSensor(e.getInt(0));
            if (sensor != null) Shadows.shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(v)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos() + i * 100_000_000L).build(), sensor);
        }
        JSONArray frames = args.getJSONArray("frames");
        for (int i = 0; i < frames.length(); i++) session.frame(frame(frames.get(i)));
        SessionTracker tracker = session.part("flowHandler");
        session.finish();
        session.settle();
        for (JSONObject event : session.events(StringTable.get(1343342000))) {
            print("counts: frames " + event.opt(StringTable.get(2144235532)) + ", events " + event.opt(StringTable.get(1555797349)) + ", received "
                    + event.opt(StringTable.get(1162261486)) + ", retries " + event.opt(StringTable.get(496233121)) + ", actions "
                    + event.opt(StringTable.get(1199383480)) + ", preview frames " + event.opt(StringTable.get(196341170)));
        }
        JSONObject report = tracker.createReport().getJSONObject(StringTable.get(608341617));
        for (Iterator<String> it = report.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.startsWith(StringTable.get(286647248))) print("report " + key + ": " + report.get(key));
        }
        print("report's device info " + report.optJSONObject(StringTable.get(862403630)));
        List<String> steps = new ArrayList<>();
        for (UiEvent name : UiEvent.values()) for (JSONObject event : session.events(name.name())) steps.add(event.optLong(StringTable.get(611726509)) + " " + name);
        steps.sort(java.util.Comparator.comparingLong(step -> Long.parseLong(step.split(" ")[0])));
        for (String step : steps) print("flow event " + step.split(" ")[1]);
        for (JSONObject event : session.events(UiEvent.liveness_frontend_flow_finished.name())) {
            print("flow finished at step " + event.opt(StringTable.get(19901444)) + ", result " + event.opt(StringTable.get(82026929)));
        }
    }

    /** An activity of another class than the session's. */
    public static final class OtherActivity extends Activity {
    }

    /**
     * FrameStatsCollector as SessionTracker keeps it: the snapshots an earlier run saved (hours ago
     * to digest counts), this run's frames, the summary, and the file saved after it.
     */
    private static void frameCache(Application app, JSONObject args) throws Exception {
        File file = new File(app.getFilesDir(), FrameStatsCollector.getCacheFileName());
        JSONObject saved = new JSONObject();
        JSONObject earlier = args.optJSONObject("saved");
        for (Iterator<String> it = earlier == null ? null : earlier.keys(); it != null && it.hasNext(); ) {
            String hours = it.next();
            saved.put(String.valueOf(System.currentTimeMillis() - Long.parseLong(hours) * 3_600_000L), earlier.get(hours));
        }
        Files.write(file.toPath(), saved.toString().getBytes());
        GuardianSdk.initGuardianSDK(app);
        FrameStatsCollector collector = new FrameStatsCollector();
        collector.setRetentionHours(args.optInt("retentionHours", FaceNativeBridge.sessionName()));
        byte[] frame = nv21(64, 48, new JSONArray("[10,10,20,20]"));
        for (int i = 0; i < args.optInt("frames"); i++) collector.recordFrame(new YuvFrame(frame, 64, 48, 0, false));
        Thread.sleep(200);
        print("summary " + collector.toJson());
        collector.scheduleSave();
        Thread.sleep(200);
        JSONObject written = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        List<String> kept = new ArrayList<>();
        for (Iterator<String> it = written.keys(); it.hasNext(); ) {
            String key = it.next();
            kept.add(Math.round((System.currentTimeMillis() - Long.parseLong(key)) / 3_600_000.0) + " h ago " + written.get(key));
        }
        print("saved " + kept);
    }

    /**
     * An encoder registered under the hidden MIME type's token, as a device's would be under the
     * real type, offering these colour formats: they are set on what the builder made, since it
     * takes the hidden type for audio and sets none.
     */
    public static void addEncoder(int... colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, StringTable.get(181924342));
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).build();
        capabilities.colorFormats = colorFormats;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder").setIsEncoder(true).setCapabilities(capabilities).build());
        ShadowMediaCodec.addEncoder("encoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /** Preview recording (feature UPLOAD_VIDEO) through a session; with encoder, one offering a YUV420 format. */
    private static void video(JSONObject args) throws Exception {
        ShadowMediaCodecList.reset();
        if (args.optBoolean("encoder")) addEncoder(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        EngineSession session = new EngineSession("\"UPLOAD_VIDEO\":" + args.optBoolean("upload", true), null, true).open();
        VideoRecorder recorder = ReflectionHelpers.getField(session.part("frameProcessor"), "recorder");
        print("recording " + recorder.isRecording() + ", colour format " + recorder.getColorFormat() + ", file registered natively "
                + new JSONObject(FaceNativeBridge.getNativeInfo()).optString("O0oo0oO0o0o0o0", "none"));
        JSONArray frames = args.getJSONArray("frames");
        for (int i = 0; i < frames.length(); i++) session.frame(frame(frames.get(i)));
        session.finish();
        Thread.sleep(300);
        print("after the end: recording " + recorder.isRecording() + ", report " + recorder.getReport());
    }

    /** A session's frames: MotionTracker's audit images, the frames PreviewController hands back, EdgeScoreDetector's best frame. */
    private static void images(JSONObject args) throws Exception {
        EngineSession session = new EngineSession("\"O0OOOoOooo\":true", request(args), true).open();
        JSONArray frames = args.getJSONArray("frames");
        List<Float> scores = new ArrayList<>();
        for (int i = 0; i < frames.length(); i++) {
            byte[] frame = frame(frames.get(i));
            scores.add(FaceNativeBridge.nativeGetEdgeScore(frame, 0, 640, 480));
            session.frame(frame);
        }
        for (AuditImage image : FaceSdk.getAuditImageList()) print("audit image " + image.base64.length() + " base64 chars" + (image.delayed ? ", the delayed one" : ""));
        print("frames handed back to the preview " + ReflectionHelpers.getField(session.part("flowHandler"), "activityCount")
                + ", camera and preview frames counted natively " + new JSONObject(FaceNativeBridge.getTrackingInfo()).getInt("previewFrames"));
        EdgeScoreDetector edges = session.part("edgeScoreDetector");
        byte[] best = edges.getBestFrameBytes();
        android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(best, 0, best.length);
        print("best edge score " + edges.getBestScore() + " (frame " + (scores.indexOf(edges.getBestScore()) + 1) + " of " + scores
                + "), JPEG " + bitmap.getWidth() + "x" + bitmap.getHeight());
        session.finish();
    }

    /** The recorders as SessionTracker.initTasks makes them, fed with the events of the JSON. */
    private static void sensors(Application app, JSONObject args) throws Exception {
        HostSetup.services(app);
        SensorManager manager = app.getSystemService(SensorManager.class);
        ShadowSensorManager shadow = Shadows.shadowOf(manager);
        JSONArray types = args.getJSONArray("sensors");
        for (int type : new int[] {4, 5, 6, 8, 9, 10, 12}) {
            Sensor kept = manager.getDefaultSensor(type);
            if (kept != null) shadow.removeSensor(kept);
        }
        for (int i = 0; i < types.length(); i++) shadow.addSensor(ShadowSensor.newInstance(types.getInt(i)));
        FaceNativeBridge.applyConfig(args.has("threshold") ? new JSONObject().put("OOooooO0", args.getDouble("threshold")).toString() : "{}");
        long start = System.currentTimeMillis();
        List<SensorRecorder> tasks = new ArrayList<>();
        int[] timed = {5, 6, 8, 12};
        int[] ids = {1306207641, 1409160420, 810695815, 2142920765};
        for (int i = 0; i < 4; i++) tasks.add(new TimedTask(app, timed[i], FaceNativeBridge.resolve(StringTable.lookup(ids[i])), start));
        AccelerationDetector acceleration = new AccelerationDetector(app, start);
        tasks.add(acceleration);
        MotionThresholdSensor picture = new MotionThresholdSensor(app, 10, FaceNativeBridge.resolve(StringTable.lookup(1155903845)), start);
        picture.setListener(() -> print("threshold exceeded"));
        tasks.add(picture);
        tasks.add(new MotionThresholdSensor(app, 4, FaceNativeBridge.resolve(StringTable.lookup(1667822036)), start));
        for (SensorRecorder task : tasks) if (task instanceof MotionThresholdSensor) ((MotionThresholdSensor) task).startCollecting();
        JSONArray events = args.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONArray e = events.getJSONArray(i);
            float[] values = new float[e.length() - 1];
            for (int k = 1; k < e.length(); k++) values[k - 1] = (float) e.getDouble(k);
            Sensor sensor = manager.getDefaultSensor(e.getInt(0));
            // the events are 100 ms apart on the sensor's clock
            if (sensor != null) shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos() + i * 100_000_000L).build(), sensor);
        }
        String noSensor = FaceNativeBridge.decode(StringTable.get(686450417));
        for (SensorRecorder task : tasks) {
            String data = task.getData();
            int count = ReflectionHelpers.getField(task, "sampleCount");
            print(task.getClass().getSimpleName() + " " + task.sessionName + (task.getSensorInfo().equals(noSensor) ? " (no sensor)" : "")
                    + ": " + count + " values " + data);
        }
        print("shaking " + acceleration.isShaking());
        for (SensorRecorder task : tasks) task.stop();
        print("stopped, listeners left " + shadow.hasListener(picture));
    }

    private static String stats(TimeStats stats) {
        return stats.counter.get() + " counted, total " + stats.totalMillis + " ms, mean " + stats.average();
    }

    /** An NV21 frame: dark, with a bright box (left, top, right, bottom) where a face is; all zero with no box. */
    public static byte[] nv21(int w, int h, JSONArray face) throws Exception {
        byte[] nv21 = new byte[w * h * 3 / 2];
        if (face == null) return nv21;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = x >= face.getInt(0) && x <= face.getInt(2) && y >= face.getInt(1) && y <= face.getInt(3);
                nv21[y * w + x] = (byte) (in ? 220 : 30);
            }
        }
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        return nv21;
    }

    /** The bounding box [left, top, right, bottom] of the bright pixels of an RGBA image. */
    public static String bright(byte[] rgba, int side) {
        int l = side, t = side, r = -1, b = -1;
        for (int i = 0; i < side * side; i++) {
            if ((rgba[i * 4] & 0xff) > 128) {
                l = Math.min(l, i % side);
                r = Math.max(r, i % side);
                t = Math.min(t, i / side);
                b = Math.max(b, i / side);
            }
        }
        return r < 0 ? "none" : "[" + l + "," + t + "," + r + "," + b + "]";
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
