/*
 * Main camera preview that picks a preview size, reports the choice and its tier to telemetry, and
 * hands the size to the UI thread. chooseOptimalSize sorts the supported sizes. It then either
 * filters them against the native minimum resolution or, when none is set, requires a height of at
 * least thumbnailSize. Both paths prefer landscape sizes near 4:3, then near 1:1. When no size
 * meets the minimum, resolutionTooLow is set, and startPreviewChecked then skips starting the
 * preview.
 */
package app.sdk.views;

import app.sdk.FaceNativeBridge;

import camera.CameraCallback;
import camera.CameraPreview;
import app.liveness.FrameListener;
import app.liveness.SdkConfig;
import app.liveness.SdkTelemetryReporter;
import preview.PreviewSizeEvent;
import result.ResultListener;
import sort.SizeComparator;
import app.parcel.StringTable;
import tracking.TrackEvent;
import ui.ViewTask;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public final class PreviewSizeSelector extends CameraPreview {
    public FrameListener detector;
    public ResultListener resultListener;
    public List supportedPreviewSizes;
    /**
     * This is the same list object as supportedPreviewSizes, so sorting one sorts both.
     */
    public List mergedVideoSizes;
    public boolean resolutionTooLow;
    public final Handler mainHandler;
    /**
     * Posted to the main thread when no size meets the minimum.
     */
    public Runnable resolutionTooLowCallback;

    public PreviewSizeSelector(Context context) {
        super(context, 0);
        this.resolutionTooLow = false;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public final List<Camera.Size> getSupportedVideoSizeSizeList() {
        return null;
    }

    public final List<Camera.Size> getSupportedPreviewSizeList() {
        return this.supportedPreviewSizes;
    }

    public final List<Camera.Size> getMergedVideoSizeSizeList() {
        return this.mergedVideoSizes;
    }

    public final FrameListener getDetector() {
        return this.detector;
    }

    public final void setOnResolutionTooLowCallback(Runnable callback) {
        this.resolutionTooLowCallback = callback;
    }

    /**
     * A null list gives an empty array; each size becomes its width, a separator string, then its
     * height.
     */
    public static JSONArray sizesToJson(List sizes) {
        JSONArray jsonArray = new JSONArray();
        if (sizes != null) {
            for (Object item : sizes) {
                Camera.Size size = (Camera.Size) item;
                int width = size.width;
                int height = size.height;

                jsonArray.put(width + FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(2054355619)) + height);
            }
        }
        return jsonArray;
    }

    @Override
    public final Camera.Size chooseOptimalSize(Camera.Parameters params) {
        this.supportedPreviewSizes = params.getSupportedPreviewSizes();
        this.mergedVideoSizes = this.supportedPreviewSizes;
        // Sorts the camera's list in place. The SizeComparator(7) order decides which size each
        // tier search and fallback finds first.
        Collections.sort((List) this.mergedVideoSizes, new SizeComparator(7));

        String tier = null;
        if (FaceNativeBridge.isMinResolutionConfigured()) {
            int minWidth = FaceNativeBridge.getMinResolutionWidth();
            int minHeight = FaceNativeBridge.getMinResolutionHeight();
            List sortedSizes = this.mergedVideoSizes;
            // Telemetry records the minimum and the sorted sizes before filtering with a last
            // argument of 0; the no-match case below sends 1.
            SdkTelemetryReporter.getInstance().track(new CameraParamsProvider(minWidth, minHeight, sortedSizes, 0));

            List filtered = new ArrayList();

            for (Object obj : this.mergedVideoSizes) {
                Camera.Size cand = (Camera.Size) obj;

                // In portrait the preview size is rotated against the configured minimum.
                if (isPortrait()) {
                    // With a 640x480 minimum, 1280x720 passes in both orientations, but 640x480
                    // passes only in landscape, because in portrait its height of 480 is below
                    // 640.
                    if (cand.height >= minWidth && cand.width >= minHeight) {
                        filtered.add(cand);
                    }
                } else {
                    if (cand.width >= minWidth && cand.height >= minHeight) {
                        filtered.add(cand);
                    }
                }
            }

            // When no size qualifies, the first sorted size is still returned and notified, but
            // resolutionTooLow blocks startPreviewChecked and the callback, if set, is posted. An
            // empty size list throws at get(0).
            if (filtered.isEmpty()) {
                SdkTelemetryReporter.getInstance().track(new CameraParamsProvider(minWidth, minHeight, sortedSizes, 1));

                Object firstVideo = this.mergedVideoSizes.get(0);
                String t = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1988510944));

                SdkTelemetryReporter.getInstance().track(new PreviewSizeEvent(this, (Camera.Size) firstVideo, t, 3));

                this.resolutionTooLow = true;

                if (this.resolutionTooLowCallback != null) {
                    this.mainHandler.post(this.resolutionTooLowCallback);
                }
                Camera.Size size = (Camera.Size) this.mergedVideoSizes.get(0);
                notifySelectedSize(size);
                return size;
            }

            // Candidates are re-sorted with SizeComparator(6), so the first match in that order
            // wins each tier.
            Collections.sort(filtered, new SizeComparator(6));

            // Prefer a landscape size near 4:3, then one near 1:1, else the first candidate.
            Iterator iter = filtered.iterator();
            Camera.Size foundVideoSize = null;
            while (iter.hasNext()) {
                Camera.Size testSize = (Camera.Size) iter.next();

                // Near 4:3 means a ratio from 1.2 to 1.4: 640x480 (1.33) passes and 1280x720
                // (1.78) fails. The tier string names the tier that matched.
                if (testSize.width >= testSize.height && Math.abs(((float) testSize.width) / ((float) testSize.height) - 1.3f) <= 0.1f) {
                    foundVideoSize = testSize;

                    tier = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1854379470));
                    break;
                }
            }

            if (foundVideoSize == null) {
                Iterator iter2 = filtered.iterator();
                while (iter2.hasNext()) {
                    Camera.Size testSize = (Camera.Size) iter2.next();

                    // Near 1:1 means a ratio from 1.0 up to, but not including, 1.2; for example
                    // 720x720 passes.
                    if (testSize.width >= testSize.height && Math.abs(((float) testSize.width) / ((float) testSize.height) - 1.0f) < 0.2f) {
                        foundVideoSize = testSize;
                        tier = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1948469054));

                        break;
                    }
                }
            }

            if (foundVideoSize == null) {
                foundVideoSize = (Camera.Size) filtered.get(0);
                tier = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(870341390));
            }
            SdkTelemetryReporter.getInstance().track(
                    new PreviewSizeEvent(this, foundVideoSize, tier, 3));
            notifySelectedSize(foundVideoSize);
            return foundVideoSize;
        } else {
            // Same preference order, limited to sizes tall enough for the configured minimum.
            Object obj;
            Iterator iter3 = this.mergedVideoSizes.iterator();
            Camera.Size videoSize = null;
            while (true) {
                if (iter3.hasNext()) {
                    obj = iter3.next();
                    // Sizes here must also be at least thumbnailSize tall; with a value of 480,
                    // 640x480 passes but 320x240 fails.
                    if (((Camera.Size) obj).width >= ((Camera.Size) obj).height && ((Camera.Size) obj).height >= SdkConfig.getConfig().thumbnailSize && Math.abs(((float) ((Camera.Size) obj).width) / ((float) ((Camera.Size) obj).height) - 1.3f) <= 0.1f) {
                        videoSize = (Camera.Size) obj;

                        tier = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(208657674));
                        break;
                    }
                } else {
                    break;
                }
            }

            if (videoSize == null) {
                Iterator iter4 = this.mergedVideoSizes.iterator();
                while (iter4.hasNext()) {
                    obj = iter4.next();
                    if (((Camera.Size) obj).width >= ((Camera.Size) obj).height && ((Camera.Size) obj).height >= SdkConfig.getConfig().thumbnailSize && Math.abs((((float) ((Camera.Size) obj).width) / ((float) ((Camera.Size) obj).height)) - 1.0f) < 0.2f) {
                        videoSize = (Camera.Size) obj;
                        tier = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1477029168));

                        break;
                    }
                }
            }

            if (videoSize == null) {
                // The last fallback takes the first sorted size with no height or ratio check.
                videoSize = (Camera.Size) this.mergedVideoSizes.get(0);
                tier = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1677653863));
            }
            SdkTelemetryReporter.getInstance().track(
                    new PreviewSizeEvent(this, videoSize, tier, 3));
            notifySelectedSize(videoSize);
            return videoSize;
        }
    }

    @Override
    public final void notifySelectedSize(Camera.Size size) {
        if (size != null) {
            // The size is posted to the main handler, so it reaches the view on the UI thread
            // whichever thread chose it.
            this.mainHandler.post(new ViewTask(this, 27, size));
        }
        return;
    }

    @Override
    public final int getOrientedWidth(Camera.Size size) {
        // Portrait returns the raw width and landscape returns the height, and getOrientedHeight
        // swaps the same way, so the two always agree.
        return isPortrait() ? size.width : size.height;
    }

    @Override
    public final int getOrientedHeight(Camera.Size size) {
        return isPortrait() ? size.height : size.width;
    }

    @Override
    public final void startPreview(int cameraId, CameraCallback callback) {
        // Telemetry records the camera id with kind 1 here and kind 0 in selectCamera before
        // delegating; only selectCamera catches and reports failures.
        SdkTelemetryReporter.getInstance().track(new CameraEvent(cameraId, 1));
        super.startPreview(cameraId, callback);
    }

    @Override
    public final void selectCamera(int cameraIndex) {
        try {
            SdkTelemetryReporter.getInstance().track(new CameraEvent(cameraIndex, 0));
            super.selectCamera(cameraIndex);
        } catch (Exception e) {
            SdkTelemetryReporter.getInstance().warning(e);
        }
    }

    @Override
    public final void startPreviewChecked() {
        // Once resolutionTooLow is set, starting the preview is replaced by tracking event 26.
        if (this.resolutionTooLow) {
            SdkTelemetryReporter.getInstance().track(new TrackEvent(26));
        } else {
            super.startPreviewChecked();
        }
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // The superclass handling runs first, then the native call, once per frame.
        super.onPreviewFrame(data, camera);
        FaceNativeBridge.oo0o0o0();
        return;
    }
}
