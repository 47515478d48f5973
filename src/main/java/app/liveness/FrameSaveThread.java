/*
 * Saves one camera frame off the main thread for a CameraDetector. run converts the YUV data to a
 * bitmap, scales and compresses it, and passes the bytes with the stage name to
 * FaceNativeBridge.oOOO00000000. It then tracks a TokenResultSupplier and posts an ActionRunnable
 * to the detector's main-thread handler. The static accessors let those helpers reach the private
 * report builders.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.HashMap;

import app.parcel.StringTable;
import imaging.BitmapCompressor;
import events.DetectResult;

public class FrameSaveThread extends Thread {
    final CameraDetector detector;
    final byte[] data;
    final Camera.Size size;
    final int rotation;

    public FrameSaveThread(CameraDetector detector, byte[] data, Camera.Size size, int rotation) {
        this.detector = detector;
        this.data = data;
        this.size = size;
        this.rotation = rotation;
    }

    /**
     * Uses the same zero-means-unstarted rule as CameraDetector, but calls callback without a null
     * check, so the detector needs a non-null ProgressListener.
     */
    private void reportElapsed() {
        CameraDetector cameraDetector = detector;
        cameraDetector.callback.onStateCount(CameraDetector.detectStartMillisOf(cameraDetector) == 0 ? 0
                : (int) (System.currentTimeMillis() - CameraDetector.detectStartMillisOf(detector)));
    }

    /**
     * Builds a not-ready result whose only param is the stage name.
     */
    private DetectResult buildStageResult() {
        String type = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1828794391)));
        HashMap params = new HashMap<>();
        params.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(868607630)), detector.getStageName());
        DetectResult result = new DetectResult();
        result.type = type;
        result.params = params;
        result.ready = false;
        return result;
    }

    public static DetectResult stageResultOf(FrameSaveThread thread) {
        return thread.buildStageResult();
    }

    public static void reportElapsedOf(FrameSaveThread thread) {
        thread.reportElapsed();
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = BitmapCompressor.fromYuv(data, size.width, size.height, rotation, true, false);
            byte[] bytes = BitmapCompressor.compress(BitmapCompressor.scale(bitmap, FaceNativeBridge.OOoooOO0000000()), DetectConfig.getJpegFormat(), FaceNativeBridge.OOoooOO00000());
            // The source bitmap is freed once the compressed bytes exist, and it is not touched
            // afterwards.
            bitmap.recycle();
            FaceNativeBridge.oOOO00000000(bytes, null, null, System.currentTimeMillis(), detector.getStageName());
            // Telemetry and the posted action follow the save, so they only happen after the
            // bridge call returns.
            SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(0, this));
            detector.runOnHandler(new ActionRunnable(0, this));
        } catch (Exception e) {
            detector.reportError(e);
        }
        // With no Runnable target, Thread.run does nothing here.
        super.run();
    }
}
