package hardware;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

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

    /** The clockwise turn for Camera.setDisplayOrientation. */
    public static int getDisplayOrientation(int cameraId, Activity activity) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
