package start;

import aai.telemetry.SessionConfig;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import app.liveness.DetectionListener;
import app.liveness.FaceSdk;
import app.liveness.LivenessController;
import app.liveness.SdkConfig;
import app.liveness.SdkTelemetryReporter;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import app.sdk.views.PreviewSizeSelector;
import events.EventLogger;
import events.EventType;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import settings.DetectionRequest;

/**
 * A liveness session as the screen starts it, for the engine's jobs and tests: LivenessController
 * on an activity with a front camera and a telemetry session, the app listener's calls kept in
 * order. open() starts behind the licence auth and the model load, as their success would.
 */
public final class EngineSession {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final Activity activity;
    public final PreviewSizeSelector selector;
    public final LivenessController controller;
    public final SdkTelemetryReporter reporter;
    private final File events;
    private final String sessionId = "s-" + System.nanoTime();
    private int seen;

    /** config: the native config's entries beside the server's address; request: the detection request, or null for the default. */
    public EngineSession(String config, DetectionRequest request, boolean camera) throws Exception {
        HostSetup.services(app);
        reporter = HostSetup.reporter(app, "http://127.0.0.1:9");
        FaceNativeBridge.applyConfig("{\"readRawId\":\"http://127.0.0.1:9\"" + (config.isEmpty() ? "" : "," + config) + "}");
        events = new File(app.getFilesDir(), EventType.MIXED_EVENT.directory);
        for (File f : events.exists() ? events.listFiles() : new File[0]) f.delete();
        SessionConfig session = new SessionConfig();
        session.appId = "engine";
        session.userId = "user-1";
        session.bizType = "liveness";
        session.sdkVersion = "1";
        session.sessionId = sessionId;
        EventLogger logger = reporter.sessionStart(session);
        FaceSdk.clearCache();
        ReflectionHelpers.setStaticField(SdkConfig.class, "config", null);
        if (request != null) SdkConfig.setConfig(request);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera) ShadowCamera.addCameraInfo(0, front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        selector = new PreviewSizeSelector(activity);
        DetectionListener listener = (DetectionListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DetectionListener.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
        controller = new LivenessController(activity, selector, logger, listener);
    }

    /** Behind the auth and the model load: the camera opens and the detector starts. */
    public EngineSession open() throws Exception {
        controller.onSessionResult(0, 0, true, null, null, null);
        settle();
        return this;
    }

    /** Ends the session; its tracker stops hearing of activities half a second later. */
    public void finish() throws Exception {
        controller.finishLiveness();
        settle();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** A part of the controller, by its field name. */
    public <T> T part(String name) {
        return ReflectionHelpers.getField(controller, name);
    }

    /**
     * The frame goes to the camera's preview callback; true once the detector has analysed it,
     * false when the pipeline dropped it.
     */
    public boolean frame(byte[] nv21) throws Exception {
        AtomicInteger analysed = ReflectionHelpers.getField(part("flowHandler"), "eventCount");
        int before = analysed.get();
        Shadows.shadowOf(selector.getCamera()).invokePreviewCallback(nv21);
        for (int i = 0; i < 100 && analysed.get() == before; i++) Thread.sleep(10);
        settle();
        return analysed.get() > before;
    }

    /** Lets the worker threads finish what they do and runs what they posted to the main looper. */
    public void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The listener's calls since the last take. */
    public List<String> take() {
        synchronized (calls) {
            List<String> next = new ArrayList<>(calls.subList(seen, calls.size()));
            seen = calls.size();
            return next;
        }
    }

    /** Waits until the telemetry thread has written what was tracked before; a millisecond apart from the next. */
    public void flush() throws Exception {
        HostSetup.flush(reporter);
        Thread.sleep(2);
    }

    /** The session's telemetry events written so far under one of the names, in the order of their session time. */
    public List<JSONObject> events(String... names) throws Exception {
        flush();
        List<JSONObject> found = new ArrayList<>();
        File[] files = events.listFiles();
        for (File f : files == null ? new File[0] : files) {
            String[] record = new String(Files.readAllBytes(f.toPath())).split("\n", 3);
            if (record.length < 3) continue; // still being written
            JSONObject event = new JSONObject(record[2]);
            if (Arrays.asList(names).contains(event.optString(StringTable.get(942003435)))
                    && sessionId.equals(event.optString(StringTable.get(2023830072)))) found.add(event);
        }
        found.sort((a, b) -> Long.compare(a.optLong(StringTable.get(611726509)), b.optLong(StringTable.get(611726509))));
        return found;
    }
}
