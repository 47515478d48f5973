/*
 * Holds one liveness session's context, camera id, config and listener, and reports whether the
 * environment is ready. startInBackground launches an AuthThread, which reads the session through
 * the static accessors and writes the running and authSuccess flags back. checkEnvironment checks
 * the camera id, the native library and camera info in turn, recording a ReportCode in FaceSdk for
 * the first failure.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.hardware.Camera;

import app.parcel.StringTable;
import app.parcel.TaskStore;

import events.EventLogger;

public class CameraSession extends ErrorHandler {

    private final Context sessionContext;
    private final int cameraId;
    private final EventLogger config;
    private final CameraListener listener;
    private boolean authSuccess = false;
    /**
     * volatile because the auth thread writes it while other threads read it through isRunning.
     */
    private volatile boolean running;

    public CameraSession(Context context, EventLogger config, int cameraId, CameraListener listener) {
        super(context);
        this.sessionContext = context;
        this.cameraId = cameraId;
        // Keeps the value returned by EventLogger.copyOf rather than the instance passed in.
        this.config = EventLogger.copyOf(config);
        this.listener = listener;
    }

    /**
     * Each call starts a new AuthThread at once; the result arrives later through the listener's
     * onAuthResult.
     */
    public void startInBackground() {
        Thread authThread = new AuthThread(this);
        authThread.setName(FaceNativeBridge.resolve(StringTable.get(175370264)));
        authThread.start();
    }

    public boolean isRunning() {
        return running;
    }

    public TaskStore checkEnvironment() {
        TaskStore result = new TaskStore();

        // A cameraId of -1 is rejected before the native library or camera are checked.
        if (cameraId == -1) {
            ReportCode error = ReportCode.CAMERA_OPEN_FAILED;
            FaceSdk.setErrorCode(error);
            result.success = false;
            result.code = error.name();
            result.message = FaceNativeBridge.resolve(StringTable.get(1034477147));
        } else {
            boolean isJniLoaded = FaceNativeBridge.isNativeLoaded();
            // Camera info is queried for LivenessSdk.getCameraId(), not for this session's
            // cameraId field.
            Camera.CameraInfo cameraInfo = queryCameraInfo(LivenessSdk.getCameraId());
            boolean isCameraOpened = cameraInfo != null;

            if (!isJniLoaded) {
                ReportCode error = ReportCode.LOAD_JNI_FAILED;
                FaceSdk.setErrorCode(error);
                result.success = false;
                result.code = error.name();
                result.message = FaceNativeBridge.resolve(StringTable.get(129203682));
            } else if (!isCameraOpened) {
                ReportCode error = ReportCode.CAMERA_OPEN_FAILED;
                FaceSdk.setErrorCode(error);
                result.success = false;
                result.code = error.name();
                result.message = FaceNativeBridge.resolve(StringTable.get(307535632));
            } else {
                result.code = FaceNativeBridge.resolve(StringTable.get(842556745));
                result.message = FaceNativeBridge.resolve(StringTable.get(962531124));
                result.success = true;
            }
        }

        return result;
    }

    /**
     * Returns null and hands the exception to the inherited reportError when Camera.getCameraInfo
     * throws, for example for an id with no camera.
     */
    private Camera.CameraInfo queryCameraInfo(int cameraId) {
        Camera.CameraInfo cameraInfo = null;
        try {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (Exception ex) {
            cameraInfo = null;
            reportError(ex);
        }
        return cameraInfo;
    }

    public boolean isAuthSuccess() {
        return authSuccess;
    }

    public static Context getContext(CameraSession session) {
        return session.sessionContext;
    }

    /**
     * Both static setters return the value they store.
     */
    public static boolean setRunning(CameraSession session, boolean running) {
        session.running = running;
        return running;
    }

    public static EventLogger getConfig(CameraSession session) {
        return session.config;
    }

    public static boolean setAuthSuccess(CameraSession session, boolean authSuccess) {
        session.authSuccess = authSuccess;
        return authSuccess;
    }

    public static CameraListener getListener(CameraSession session) {
        return session.listener;
    }

}
