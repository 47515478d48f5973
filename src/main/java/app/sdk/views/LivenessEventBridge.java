/*
 * Receives detection and camera callbacks and routes them to the liveness views. Detection events
 * go to a FaceLivenessView, and camera events reach the preview view through a
 * LivenessCallbackHolder. Overlay messages and phase changes move and animate the oval overlay.
 * onReset builds a hidden capture camera and starts it with a second bridge; that bridge's
 * onGetYuvData closes the camera on the second frame and passes the frame to the detector in a
 * DetectorTask. Each instance serves only the callbacks whose casts match the view and listener it
 * was built with.
 */
package app.sdk.views;

import callbacks.LivenessCallbackHolder;

import camera.CameraCallback;
import detection.CaptureState;
import detection.DetectionError;
import detection.DetectionStage;
import hardware.CameraUtils;
import app.liveness.DetectState;
import app.liveness.DetectionListener;
import app.liveness.FrameListener;
import app.liveness.SdkTelemetryReporter;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import face.liveness.view.FaceLivenessView;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessEventBridge implements DetectionListener, CameraCallback {
    /**
     * This is cast to MaxAreaSizeSelector in onGetYuvData and to LivenessPreviewView in the
     * overlay, failure and reset callbacks.
     */
    public final View view;
    /**
     * This is cast to LivenessCallbackHolder in the camera-open and frame callbacks, and to
     * FaceLivenessView in the detection and upload callbacks.
     */
    public final Object listener;

    public LivenessEventBridge(View view, Object listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final void onActionRemainingTimeChanged(long remainingMs) {
        return;
    }

    @Override
    public final void onCameraOpenFailed(Exception error) {
        // The holder's target is the preview view. Its detector hears of the error before the
        // capture camera is closed with a message and no follow-up task.
        LivenessPreviewView previewView = (LivenessPreviewView) ((LivenessCallbackHolder) this.listener).target;
        FrameListener detector = previewView.cameraPreview.getDetector();
        if (detector != null) {
            detector.onCameraError(error);
        }
        String errorMsg = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1657167351));
        previewView.stopCameraAndRun(errorMsg, null);
        return;
    }

    @Override
    public final void onCameraOpenSucceed() {
        LivenessPreviewView previewView = (LivenessPreviewView) ((LivenessCallbackHolder) this.listener).target;
        FrameListener detector = previewView.cameraPreview.getDetector();
        if (detector != null) {
            detector.onPresetFinish();
        }
        return;
    }

    @Override
    public final void onDetectionFailed(DetectionError error, DetectionStage stage) {
        FaceLivenessView faceLivenessView = (FaceLivenessView) this.listener;
        faceLivenessView.onDetectionFailed(error, stage);
        return;
    }

    @Override
    public final void onDetectionFrameStateChanged(DetectionStage stage, CaptureState state) {
        ((FaceLivenessView) this.listener).onDetectionFrameStateChanged(stage, state);
        return;
    }

    @Override
    public final void onDetectorInitComplete(boolean success, String info, String path) {
        ((FaceLivenessView) this.listener).onDetectorInitComplete(success, info, path);
        return;
    }

    @Override
    public final void onDetectorInitStart() {
        ((FaceLivenessView) this.listener).onDetectorInitStart();
        return;
    }

    @Override
    public final void onGetYuvData(byte[] yuvData, Camera.Size size) {
        MaxAreaSizeSelector camView = (MaxAreaSizeSelector) this.view;
        // frameCount is reset to 0 in onReset, so it counts frames since this capture camera
        // started; the telemetry task is tracked for every frame.
        camView.frameCount++;
        SdkTelemetryReporter.getInstance().track(new CallbackTask(0, this));
        // The second frame from the capture camera is handed to the detector.
        if (camView.frameCount == 2) {
            // The test is == rather than >=, so frames arriving after the second one, before the
            // camera finishes closing, start no further task. The display rotation travels in the
            // task's index slot.
            int rotation = camView.displayRotation;
            LivenessCallbackHolder holder = (LivenessCallbackHolder) this.listener;
            String msg = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1074969139));
            DetectorTask task = new DetectorTask(holder, rotation, yuvData, size);
            ((LivenessPreviewView) holder.target).stopCameraAndRun(msg, task);
        }
        return;
    }

    @Override
    public final void onLivenessStageChanged(DetectionStage stage) {
        ((FaceLivenessView) this.listener).onLivenessStageChanged(stage);
        return;
    }

    @Override
    public final void onMessage(String message) {
        LivenessPreviewView previewView = (LivenessPreviewView) this.view;
        OvalOverlayView ovalView = previewView.overlayView;
        // A null message resets the overlay. fillBackground set to true marks the next payload as
        // the first, and the -1 values clear the stored oval position.
        if (message == null) {
            ovalView.fillBackground = true;
            ovalView.ellipseXMax = -1.0f;
            ovalView.ellipseXMin = -1.0f;
            ovalView.ellipseYMax = -1.0f;
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            // fillBackground doubles as the first-payload flag.
            boolean isFirst = ovalView.fillBackground;
            String key2 = StringTable.get(431271910);
            String key1 = StringTable.get(1430506014);
            String key0 = StringTable.get(1520984093);

            // The first payload is applied at once, without animation. getDouble throws on a
            // missing key, so a payload lacking a later key leaves the earlier fields set and
            // fillBackground still true.
            if (isFirst) {
                ovalView.ellipseXMax = (float) json.getDouble(FaceNativeBridge.OOOOoooOOOOOO00(key0));
                ovalView.ellipseXMin = (float) json.getDouble(FaceNativeBridge.OOOOoooOOOOOO00(key1));
                ovalView.ellipseYMax = (float) json.getDouble(FaceNativeBridge.OOOOoooOOOOOO00(key2));
                ovalView.fillBackground = false;
                ovalView.postInvalidate();
            } else {
                float xMax = (float) json.getDouble(FaceNativeBridge.OOOOoooOOOOOO00(key0));
                float xMin = (float) json.getDouble(FaceNativeBridge.OOOOoooOOOOOO00(key1));
                float y = (float) json.getDouble(FaceNativeBridge.OOOOoooOOOOOO00(key2));

                // Only animate when the oval moved noticeably.
                if (Math.abs(xMin - ovalView.ellipseXMin) > 0.03d) {
                    // Only the change in xMin decides. Going from 0.40 to 0.45 (0.05 > 0.03)
                    // animates; going from 0.40 to 0.42 leaves all three stored values unchanged.
                    // Each animator drives the property named by the same key its new value was
                    // read from, starting at the stored field.
                    ObjectAnimator animator1 = ObjectAnimator.ofFloat(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(key1),
                            new float[]{ovalView.ellipseXMin, xMin});
                    ObjectAnimator animator2 = ObjectAnimator.ofFloat(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(key0),
                            new float[]{ovalView.ellipseXMax, xMax});
                    ObjectAnimator animator3 = ObjectAnimator.ofFloat(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(key2),
                            new float[]{ovalView.ellipseYMax, y});
                    AnimatorSet animSet = new AnimatorSet();
                    animSet.setDuration(300L);
                    animSet.setInterpolator(new AccelerateInterpolator());
                    animSet.playTogether(animator1, animator2, animator3);
                    animSet.start();
                }
                ovalView.fillBackground = false;
            }
        } catch (JSONException e) {
            // Malformed payloads are ignored.
        }
        return;
    }

    @Override
    public final void onFailure(String message) {
        LivenessPreviewView previewView = (LivenessPreviewView) this.view;
        previewView.stopCameraAndRun(message, null);
        return;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        return;
    }

    @Override
    public final void onStop() {
        // The native call's result is discarded here; onEnabledChanged compares the result of the
        // same call.
        FaceNativeBridge.OoOOOoO00o00000o0o0o0o();
        return;
    }

    @Override
    public final void onUploadFaceDataComplete() {
        ((FaceLivenessView) this.listener).onUploadFaceDataComplete();
        return;
    }

    @Override
    public final void onUploadFaceDataStart() {
        ((FaceLivenessView) this.listener).onUploadFaceDataStart();
        return;
    }

    @Override
    public final void onEnabledChanged(boolean enabled) {
        String cameraStr = FaceNativeBridge.OoOOOoO00o00000o0o0o0o();
        String key = StringTable.get(378736438);
        String expected = FaceNativeBridge.OOOOoooOOOOOO00(key);
        // Oval visibility changes only when the native string equals the table value; otherwise
        // the callback has no effect.
        if (expected.equals(cameraStr)) {
            LivenessPreviewView previewView = (LivenessPreviewView) this.view;
            OvalOverlayView ovalView = previewView.overlayView;
            ovalView.showOval = enabled;
            ovalView.postInvalidate();
        }
        return;
    }

    @Override
    public final void onPhaseChanged(DetectState previousPhase, DetectState currentPhase) {
        // Only the two face-capture states count as capturing; every other state switches the oval
        // back to its normal color below.
        boolean isCapturing = (currentPhase == DetectState.DISTANT_FACE_CAPTURE ||
                currentPhase == DetectState.NEAR_FACE_CAPTURE);
        LivenessPreviewView previewView = (LivenessPreviewView) this.view;
        OvalOverlayView ovalView = previewView.overlayView;
        // pendingRedraw stops a second animation from starting while one is running;
        // OvalAnimationEndListener clears it when the animation ends.
        if (isCapturing && !ovalView.pendingRedraw) {
            ovalView.pendingRedraw = true;
            String startKey = StringTable.get(114456479);
            String alphaKey = StringTable.get(42974760);
            String colorKey = StringTable.get(1723545335);

            // Over 1500 ms the start angle turns half a turn, for example from 30 to 210, while
            // the second property rises from 0 to 150.
            ObjectAnimator rotAnim = ObjectAnimator.ofInt(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(startKey),
                    new int[]{ovalView.startAngle, ovalView.startAngle + 180});
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(alphaKey),
                    new int[]{0, 150});
            // The third property pulses 150, 255, 0 when lineSegmentAlpha is 0, and 255, 200, 0
            // otherwise, ending at 0 either way.
            ObjectAnimator colorAnim = ovalView.lineSegmentAlpha == 0 ?
                    ObjectAnimator.ofInt(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(colorKey),
                            new int[]{150, 255, 0}) :
                    ObjectAnimator.ofInt(ovalView, FaceNativeBridge.OOOOoooOOOOOO00(colorKey),
                            new int[]{255, 200, 0});
            AnimatorSet animSet = new AnimatorSet();
            animSet.setDuration(1500L);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.addListener(new OvalAnimationEndListener(ovalView));
            animSet.playTogether(rotAnim, alphaAnim, colorAnim);
            animSet.start();
        }
        // The paint color is set on every phase change, even while an animation is pending:
        // lineSegmentColor when capturing, ellipseColor otherwise.
        Paint ellipsePaint = ovalView.ellipsePaint;
        int color = (isCapturing) ? ovalView.lineSegmentColor : ovalView.ellipseColor;
        ellipsePaint.setColor(color);
        ovalView.postInvalidate();
        return;
    }

    @Override
    public final void onReset() {
        LivenessPreviewView previewView = (LivenessPreviewView) this.view;
        try {
            Context context = previewView.getContext();
            MaxAreaSizeSelector camView = new MaxAreaSizeSelector(context);
            // Each reset builds a fresh capture view, and frameCount 0 restarts the second-frame
            // count used in onGetYuvData.
            camView.frameCount = 0;
            CameraUtils.init();
            int cameraId = CameraUtils.cameraId;
            camView.cameraId = cameraId;
            // The display rotation is computed only for an Activity context; otherwise it stays at
            // the int default of 0.
            if (context instanceof Activity) {
                int rotation = CameraUtils.getDisplayOrientation(cameraId, (Activity) context);
                camView.displayRotation = rotation;
            }
            // The view is stored before the preview starts, so stopCameraAndRun can close it
            // later.
            previewView.cameraView = camView;
            // The capture camera view is kept at 1x1 so it stays invisible.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
            previewView.cameraView.setLayoutParams(params);
            previewView.addView(previewView.cameraView);
            FrameListener detector = previewView.cameraPreview.getDetector();
            if (detector != null) {
                detector.onPresetStart();
            }
            MaxAreaSizeSelector captureView = previewView.cameraView;
            // The new bridge pairs the capture view with a holder around this preview view, which
            // is the shape that onGetYuvData and the camera-open callbacks cast to.
            LivenessCallbackHolder holder = new LivenessCallbackHolder(11, previewView);
            LivenessEventBridge bridge = new LivenessEventBridge(captureView, holder);
            captureView.startPreview(captureView.cameraId, bridge);
        } catch (Exception e) {
            // A failure during setup is only reported, and the camera view may already be attached
            // by then.
            SdkTelemetryReporter.getInstance().warning(e);
        }
        return;
    }
}
