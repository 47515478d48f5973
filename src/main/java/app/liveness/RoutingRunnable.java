/*
 * A posted runnable that uses its type to pick a static helper on CameraDetector,
 * DetectionController or FaceFlowDetector, casting the target and the argument. A wrong pair
 * throws ClassCastException when run is called. DetectionController posts type 1 for the start of
 * face upload and type 2 for a stage change. Any type above 3 captures the screen using a
 * DetectState.
 */
package app.liveness;

import org.json.JSONObject;

import app.sdk.views.PreviewSizeSelector;

import detection.DetectionStage;

public final class RoutingRunnable implements Runnable {
    public final int type;
    public final ErrorHandler target;
    public final Object argument;

    public RoutingRunnable(ErrorHandler target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                CameraDetector.updateStageOf((CameraDetector)target, (BackImagePhase)argument);
                break;
            case 1:
                DetectionController.invokeStartFaceUpload((DetectionController)target, (PreviewSizeSelector)argument);
                break;
            case 2:
                DetectionController.invokeStageChanged((DetectionController)target, (DetectionStage)argument);
                break;
            case 3:
                FaceFlowDetector.runDetectionOn((FaceFlowDetector)target, (JSONObject)argument);
                break;
            default:
                FaceFlowDetector.captureScreen((FaceFlowDetector) target, (DetectState) argument);
        }

    }
}
