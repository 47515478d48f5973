/*
 * Passes a frame's YUV data through the native bridge. When the result is non-empty and a selector
 * is given, it hands the result to the selector's camera as a preview frame and then tells the
 * PreviewSource the preview stopped.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import app.sdk.views.PreviewSizeSelector;

import android.content.Context;

public class PreviewController extends ErrorHandler {
    private final PreviewSource previewSource;

    public PreviewController(Context context, PreviewSource previewSource) {
        super(context);
        this.previewSource = previewSource;
    }
    public void deliverPreviewFrame(PreviewSizeSelector selector, FrameCapture frame) {
        byte[] converted = FaceNativeBridge.convertFrame(frame.source.getYuvData(), System.currentTimeMillis());
        if (converted != null && converted.length > 0 && selector != null) {
            selector.onPreviewFrame(converted, selector.getCamera());
            previewSource.onPreviewStopped();
        }
    }

}
