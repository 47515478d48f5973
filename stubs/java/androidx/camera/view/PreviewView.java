// Stand-in for CameraX's PreviewView: the view that would show the camera preview. The CameraX
// stand-in has no camera and draws nothing, so it is a plain FrameLayout keeping its two modes and
// the surface provider a Preview is joined to it by.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    public enum ImplementationMode { PERFORMANCE, COMPATIBLE }

    public enum ScaleType { FILL_CENTER }

    /** CameraX's Preview.SurfaceProvider (camera.PreviewUseCase keeps one): what a preview is drawn on. */
    public interface SurfaceProvider {}

    private ImplementationMode implementationMode = ImplementationMode.PERFORMANCE;
    private ScaleType scaleType = ScaleType.FILL_CENTER;
    private final SurfaceProvider surfaceProvider = new SurfaceProvider() {};

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImplementationMode getImplementationMode() {
        return implementationMode;
    }

    public void setImplementationMode(ImplementationMode mode) {
        implementationMode = mode;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
