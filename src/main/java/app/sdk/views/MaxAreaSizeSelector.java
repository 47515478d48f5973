/*
 * Camera preview used as the hidden capture camera. It picks the supported preview size with the
 * largest area, and the bridge uses its public fields for the frame count, camera id and display
 * rotation.
 */
package app.sdk.views;

import camera.CameraPreview;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

public final class MaxAreaSizeSelector extends CameraPreview {
    public int frameCount;
    public int cameraId;
    public int displayRotation;

    public MaxAreaSizeSelector(Context context) {
        super(context);
    }

    @Override
    public final Camera.Size chooseOptimalSize(Camera.Parameters params) {
        List supportedSizes = params.getSupportedPreviewSizes();
        Camera.Size maxSize = null;
        int previousArea = 0;
        for (int i = 0; i < supportedSizes.size(); i++) {
            Camera.Size size = (Camera.Size) supportedSizes.get(i);
            int area = size.width * size.height;
            // The strict > keeps the first of equal areas; for example 1920x1080 (2,073,600) wins
            // over 1280x720 (921,600). An empty list reaches get(0) and throws.
            if (area > previousArea) {
                maxSize = size;
                previousArea = area;
            }
        }
        if (maxSize != null) {
            return maxSize;
        }
        return (Camera.Size) supportedSizes.get(0);
    }
}
