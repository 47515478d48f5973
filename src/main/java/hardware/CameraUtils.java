package hardware;

import android.app.Activity;
import android.hardware.Camera;
import util.JsonUtil;

/** Finds the back camera for the capture camera view, and how to turn its image upright on a display. */
public final class CameraUtils {
    /** The back camera's id after init(), else the first camera's (0). */
    public static int cameraId;

    private CameraUtils() {
    }

    public static void init() {
        cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = id;
                return;
            }
        }
    }

    /** The clockwise turn for Camera.setDisplayOrientation, as JsonUtil works it out. */
    public static int getDisplayOrientation(int cameraId, Activity activity) {
        return JsonUtil.getCameraOrientation(cameraId, activity);
    }
}
