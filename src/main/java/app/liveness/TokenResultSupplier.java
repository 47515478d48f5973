/*
 * A Supplier that builds a telemetry DetectResult on demand, using its type to pick a static
 * builder and casting the payload to match. CameraFrameProcessor posts type 7 with itself and type
 * 8 with an exception. Any type above 9 builds the flow-finished payload from a LivenessTracker.
 */
package app.liveness;

import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;

import android.content.Context;

import detection.DetectionError;
import events.DetectResult;
import events.Supplier;

public final class TokenResultSupplier implements Supplier {
    public final int type;
    public final Object payload;

    public TokenResultSupplier(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }


    @Override
    public final DetectResult build() {
        switch (this.type) {
            case 0:
                return FrameSaveThread.stageResultOf((FrameSaveThread)payload);
            case 1:
                return TrackingUploader.VideoUploadTask.buildStartedPayload((byte[])payload);
            case 2:
                return MotionTracker.buildStartResultFor((MotionTracker)payload);
            case 3:
                return TrackingUploader.buildUploadPayload((Context)payload);
            case 4:
                return LivenessController.buildErrorResult((DetectionError)payload);
            case 5:
                return LivenessController.dvTokenResultOf((DVTokenResult)payload);
            case 6:
                return LivenessController.aliTokenResultOf((AliFGTokenResult)payload);
            case 7:
                return CameraFrameProcessor.createStatusEvent((CameraFrameProcessor)payload);
            case 8:
                return CameraFrameProcessor.createErrorEvent((Exception)payload);
            case 9:
                return LivenessDetector.statusReport((LivenessDetector)payload);
            default:
                return LivenessTracker.createFlowFinishedPayload((LivenessTracker)payload);
        }
    }
}
