package camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/** What a CameraPreview tells its user: the camera opened or failed, each preview frame, and texture updates. */
public interface CameraCallback {
    void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);

    void onGetYuvData(byte[] data, Camera.Size size);

    void onCameraOpenSucceed();

    void onCameraOpenFailed(Exception e);
}
