package camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import events.EventLogger;
import sound.SoundPlayer;

/**
 * A camera preview on a TextureView over android.hardware.Camera: startPreview opens the camera,
 * lets the subclass choose the preview size, starts the preview and hands each NV21 frame to the
 * callback; a frame done with comes back through onPreviewFrame. Subclasses choose the size and may
 * block the start.
 */
public abstract class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {
    public int cameraId = -1;
    /** The camera the preview is meant for; -1 for none. */
    public int preferredCameraId;
    /** The session the screen started with this preview. */
    public EventLogger sessionLogger;
    public SoundPlayer soundPlayer;
    public boolean soundPlayEnabled = true;
    protected Camera camera;
    protected Camera.Size previewSize;
    protected CameraCallback callback;

    public CameraPreview(Context context) {
        this(context, -1);
    }

    public CameraPreview(Context context, int preferredCameraId) {
        super(context);
        this.preferredCameraId = preferredCameraId;
        setSurfaceTextureListener(this);
    }

    public abstract Camera.Size chooseOptimalSize(Camera.Parameters params);

    public void notifySelectedSize(Camera.Size size) {
    }

    public int getOrientedWidth(Camera.Size size) {
        return size.width;
    }

    public int getOrientedHeight(Camera.Size size) {
        return size.height;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Opens the camera and starts its preview; a failure goes to the callback's onCameraOpenFailed. */
    public void startPreview(int cameraId, CameraCallback callback) {
        this.callback = callback;
        try {
            selectCamera(cameraId);
            startPreviewChecked();
        } catch (Exception e) {
            closeCamera(null);
            if (callback != null) callback.onCameraOpenFailed(e);
        }
    }

    /** Opens the camera and sets the preview size the subclass chooses. */
    public void selectCamera(int cameraId) {
        camera = Camera.open(cameraId);
        this.cameraId = cameraId;
        Camera.Parameters params = camera.getParameters();
        previewSize = chooseOptimalSize(params);
        params.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(params);
    }

    public void startPreviewChecked() {
        if (camera == null) throw new IllegalStateException("no camera open");
        try {
            camera.setPreviewTexture(getSurfaceTexture());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        camera.setPreviewCallback((data, source) -> {
            if (callback != null) callback.onGetYuvData(data, previewSize);
        });
        camera.startPreview();
        if (callback != null) callback.onCameraOpenSucceed();
    }

    /** Gives the buffer of a frame that was done with back to the camera. */
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (camera != null) camera.addCallbackBuffer(data);
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** Releases the camera, then runs the task; the task runs even when no camera was open. */
    public void closeCamera(Runnable onClosed) {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
        if (onClosed != null) onClosed.run();
    }

    /** Runs a callback on the preview once it stopped (DetectionController's start of the upload). */
    public void dispatchEvent(worker.Callback event) {
        event.invoke();
    }

    public void setSoundPlayEnable(boolean enable) {
        this.soundPlayEnabled = enable;
    }

    /** Keeps the preview's aspect ratio: the height follows the width. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (previewSize != null && getMeasuredWidth() > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, width * getOrientedWidth(previewSize) / getOrientedHeight(previewSize));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
            } catch (Exception e) {
                if (callback != null) callback.onCameraOpenFailed(e);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (callback != null) callback.onSurfaceTextureUpdated(surface);
    }
}
