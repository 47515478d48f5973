package start;

import android.graphics.Bitmap;
import app.liveness.CameraSession;
import app.liveness.FaceSdk;
import app.liveness.UiEvent;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start's `job` lines of a whole liveness session through LivenessController (README "The
 * start"), on EngineSession: the flow to its result and the face upload, the stop with its threads
 * and camera, the failed-face report and the pending media uploads.
 */
public final class SessionJobs {
    private SessionJobs() {
    }

    static boolean run(String name, JSONObject args) throws Exception {
        switch (name) {
            case "liveness.session":
                session(args);
                return true;
            case "liveness.stop":
                stop(args);
                return true;
            case "liveness.uploads":
                uploads(args);
                return true;
            default:
                return false;
        }
    }

    /** A session on the native config's entries of the script (`config`), with its camera open behind the auth and the model load. */
    private static EngineSession open(JSONObject args, boolean authPassed) throws Exception {
        String config = args.optJSONObject("config") == null ? "{}" : args.getJSONObject("config").toString();
        EngineSession session = new EngineSession(config.substring(1, config.length() - 1), null, true);
        // as AuthThread's answer sets it when the licence is accepted
        if (authPassed) CameraSession.setAuthSuccess(session.part("cameraSession"), true);
        return session.open();
    }

    /**
     * Camera frames of the script ([left, top, right, bottom] a face, "none" a dark frame); with
     * end, waits for the flow's end. The listener's calls, less the countdown and the oval.
     */
    public static List<String> frames(EngineSession session, JSONArray frames, boolean end) throws Exception {
        for (int i = 0; i < frames.length(); i++) session.frame(EngineJobs.frame(frames.get(i)));
        for (int i = 0; end && i < 40 && session.calls.stream().noneMatch(c -> c.startsWith("onUploadFaceDataComplete")
                || c.startsWith("onDetectionFailed")); i++) session.settle();
        List<String> calls = session.take();
        calls.removeIf(c -> c.startsWith("onActionRemainingTimeChanged") || c.startsWith("onMessage"));
        return calls;
    }

    /** A session from its open camera to the result: the flow, the best images, the face upload and what FaceSdk gives. */
    private static void session(JSONObject args) throws Exception {
        EngineSession session = open(args, false);
        print("camera open: " + session.take());
        print(args.getJSONArray("frames").length() + " frames: " + frames(session, args.getJSONArray("frames"), true));
        print("images: near " + size(FaceSdk.getNearBitmap()) + ", liveness " + size(FaceSdk.getLivenessBitmap()) + ", full face "
                + size(FaceSdk.getFullFaceImageBitmap()) + ", camera original " + size(FaceSdk.getCameraOriginalBitmap()));
        print("result: success " + FaceSdk.isSuccess() + ", liveness id " + FaceSdk.getLivenessId() + ", error " + FaceSdk.getErrorCode()
                + ", message " + FaceSdk.getErrorMsg());
        payload("face upload", "buildFacePostData");
        events(session);
        session.finish();
    }

    /** Stopped mid-flow: the worker threads and the camera before and after finishLiveness, then after the view's own stop. */
    private static void stop(JSONObject args) throws Exception {
        EngineSession session = open(args, false);
        print(args.getJSONArray("frames").length() + " frames: " + frames(session, args.getJSONArray("frames"), false));
        Thread detector = ReflectionHelpers.getField(session.part("livenessDetector"), "detectionThread");
        ExecutorService workers = ReflectionHelpers.getField(session.part("faceDetectHandler"), "executor");
        ExecutorService uploads = ReflectionHelpers.getField(session.part("faceFlow"), "executor");
        print("running: detector thread " + detector.isAlive() + ", frame workers " + !workers.isTerminated() + ", upload worker "
                + !uploads.isTerminated() + "; camera " + camera(session));
        session.finish();
        detector.join(1000);
        workers.awaitTermination(1, TimeUnit.SECONDS);
        uploads.awaitTermination(1, TimeUnit.SECONDS);
        print("after finishLiveness: detector thread " + detector.isAlive() + ", frame workers " + !workers.isTerminated()
                + ", upload worker " + !uploads.isTerminated() + "; camera " + camera(session) + "; error " + FaceSdk.getErrorCode()
                + ", listener " + session.take());
        // the camera is the view's: its stop releases it beside finishLiveness (FaceLivenessView.kt:251-252)
        session.selector.stopPreview();
        session.selector.closeCamera(null);
        print("after the view's stop: camera " + camera(session));
    }

    private static String camera(EngineSession session) {
        android.hardware.Camera camera = session.selector.getCamera();
        return camera == null ? "released" : Shadows.shadowOf(camera).isPreviewing() ? "previewing" : "open";
    }

    /**
     * Behind the auth (its success state set, as AuthThread's answer would), stopped mid-flow: the
     * failed-face report, then the pending images and the video an earlier recording left.
     */
    private static void uploads(JSONObject args) throws Exception {
        EngineSession session = open(args, true);
        // the recording's file, registered by VideoRecorder, holds the script's text (no encoder records here)
        File video = new File(session.app.getFilesDir(), String.valueOf(FaceNativeBridge.getCacheFileName()));
        if (args.has("video")) Files.write(video.toPath(), args.getString("video").getBytes());
        print(args.getJSONArray("frames").length() + " frames: " + frames(session, args.getJSONArray("frames"), false));
        session.finish();
        Thread.sleep(300);
        print("stopped: error " + FaceSdk.getErrorCode() + ", listener " + session.take() + (args.has("video") ? ", video file left " + video.exists() : ""));
        payload("failed face", "buildFailedFailedFacePostData");
        payload("pending images", "getPendingImageKey");
        payload("video", "encodeBody");
        events(session);
    }

    /** The body the native side built last under that name: its lines, a JSON object as its keys. */
    private static void payload(String what, String name) throws Exception {
        String body = new JSONObject(FaceNativeBridge.getNativeInfo()).optString(name, null);
        List<String> lines = new ArrayList<>();
        for (String line : body == null ? new String[0] : body.split("\n")) lines.add(line.startsWith("{") ? keys(new JSONObject(line)) : line);
        print(what + " payload: " + (body == null ? "none" : String.join(" | ", lines)));
    }

    private static String keys(JSONObject json) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            keys.add(key + (json.get(key) instanceof JSONObject ? keys(json.getJSONObject(key)) : ""));
        }
        return "{" + String.join(",", keys) + "}";
    }

    /** The session's telemetry of the uploads, less the keys every event has. */
    private static void events(EngineSession session) throws Exception {
        // the tracking thread may still be behind the frames' events
        for (int i = 0; i < 10; i++) {
            long start = System.currentTimeMillis();
            session.flush();
            if (System.currentTimeMillis() - start < 50) break;
        }
        List<String> names = new ArrayList<>();
        for (int id : new int[] {1183451407, 26133791, 1287771127, 2112067670, 121178243, 1774896647, 878085528}) names.add(StringTable.get(id));
        for (UiEvent event : new UiEvent[] {UiEvent.tracking_images_upload_started, UiEvent.tracking_images_upload_finished,
                UiEvent.video_upload_started, UiEvent.video_upload_finished}) names.add(event.name());
        for (JSONObject event : session.events(names.toArray(new String[0]))) {
            String name = (String) event.remove(StringTable.get(942003435));
            for (int key : new int[] {611726509, 1153155632, 2023830072, 1565769453, 54711270}) event.remove(StringTable.get(key));
            print("event " + name + " " + event);
        }
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
