package start;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import app.liveness.AccelerationDetector;
import app.liveness.DetectState;
import app.liveness.FrameStats;
import app.liveness.MotionThresholdSensor;
import app.liveness.SensorRecorder;
import app.liveness.TimedTask;
import app.liveness.YuvFrame;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import app.util.TimeStats;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's `job` lines of the liveness engine pieces that build before the session classes
 * (README "The start"): FrameStats, a camera frame through YuvFrame, and the sensor recorders.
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
            default:
                return false;
        }
    }

    /** The recorders as EventTracker2.initTasks makes them, fed with the events of the JSON. */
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
