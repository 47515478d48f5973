package app.liveness;

import android.hardware.Camera;

/**
 * The session as its frame sources see it: FrameProcessor's workers and queues, the preview
 * views (capture camera and its frames), and the screen that starts and ends it.
 */
public interface FrameListener {
    void onTrackChanged(int workers);

    void onDetectionReady();

    void onFlowReset();

    void onFrameData(byte[] data);

    void onIdle();

    void onFrameCapture(FrameCapture frame);

    void onDetectionWorkerStart();

    void onYuvFrame(int rotation, byte[] data, Camera.Size size);

    void onCameraError(Exception e);

    void onPresetFinish();

    void onPresetStart();

    void finishCollecting();

    void finishLiveness();
}
