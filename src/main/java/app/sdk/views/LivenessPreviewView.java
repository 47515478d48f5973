/*
 * Frame layout that stacks the main camera preview under the oval overlay; they are added in that
 * order, so the overlay draws on top. It may also hold a second, hidden capture camera view. The
 * color setters write both the overlay's stored colors and its paints, then request a redraw.
 * stopCameraAndRun closes the capture camera before its follow-up task, and playSound plays the
 * configured sound through a player built on first use.
 */
package app.sdk.views;

import R.CameraStopTask;

import flow.LivenessFlowCallback;
import handlers.SoundHandler;
import app.liveness.SdkTelemetryReporter;
import sound.SoundPlayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class LivenessPreviewView extends FrameLayout {
    public final PreviewSizeSelector cameraPreview;
    /**
     * Set by the bridge's onReset and cleared by stopCameraAndRun; it is null when no capture
     * camera is open.
     */
    public MaxAreaSizeSelector cameraView;
    public final OvalOverlayView overlayView;
    /**
     * A value of 0 means no sound is configured, and playSound then does nothing.
     */
    public int soundResId;

    public LivenessPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        this.cameraPreview = new PreviewSizeSelector(context);
        addView(this.cameraPreview);
        this.overlayView = new OvalOverlayView(context);
        addView(this.overlayView);
    }

    public void setOnGetLivenessFlowCallback(LivenessFlowCallback callback) {
    }

    @Override
    public void setVisibility(int visibility) {
        this.cameraPreview.setVisibility(visibility);
        this.overlayView.setVisibility(visibility);
        // Visibility is passed to the children, while the layout itself stays VISIBLE.
        super.setVisibility(View.VISIBLE);
    }

    public void setOvalColor(int color) {
        // The bridge reapplies lineSegmentColor during capture phases and ellipseColor, set by
        // setOvalNormalColor, otherwise.
        this.overlayView.lineSegmentColor = color;
        Paint ovalPaint = this.overlayView.ellipsePaint;
        ovalPaint.setColor(color);
        Paint segPaint = this.overlayView.lineSegmentPaint;
        segPaint.setColor(color);
        this.overlayView.postInvalidate();
    }

    public void setOvalNormalColor(int color) {
        this.overlayView.ellipseColor = color;
        Paint ovalPaint = this.overlayView.ellipsePaint;
        ovalPaint.setColor(color);
        this.overlayView.postInvalidate();
    }

    public void setMaskColor(int color) {
        this.overlayView.fillColor = color;
        this.overlayView.postInvalidate();
    }

    public void setDashedEllipseColor(int color) {
        this.overlayView.dashColor = color;
        Paint dashPaint = this.overlayView.dashPaint;
        dashPaint.setColor(color);
        this.overlayView.postInvalidate();
    }

    public void setSoundRawId(int resId) {
        this.soundResId = resId;
    }

    public void setSoundPlayEnable(boolean enable) {
        this.cameraPreview.setSoundPlayEnable(enable);
    }

    public final void stopCameraAndRun(String taskName, DetectorTask onStopped) {
        try {
            if (this.cameraView != null) {
                MaxAreaSizeSelector cameraRef = this.cameraView;
                // Clearing the field before closing makes a repeated call take the branch below
                // and run its task directly, rather than closing the camera twice.
                this.cameraView = null;
                cameraRef.closeCamera(new CameraStopTask(this, cameraRef, taskName, onStopped));
            } else if (onStopped != null) {
                onStopped.run();
            }
        } catch (Exception e) {
            // If closing throws, the error is reported and the task is run here.
            SdkTelemetryReporter.getInstance().warning(e);
            if (onStopped != null) {
                onStopped.run();
            }
        }
    }

    public final void playSound() {
        int resId = this.soundResId;
        if (resId != 0) {
            PreviewSizeSelector preview = this.cameraPreview;
            // The player is created once, on first use, with its handler on the main looper.
            if (preview.soundPlayer == null) {
                Context ctx = preview.getContext();
                SoundPlayer player = new SoundPlayer();
                player.enabled = true;
                player.context = ctx;
                player.mediaPlayer = new MediaPlayer();
                Looper mainLooper = Looper.getMainLooper();
                player.handler = new SoundHandler(player, mainLooper);
                preview.soundPlayer = player;
            }
            SoundPlayer player = preview.soundPlayer;
            // enabled is resynced from the preview on every call, so a change made with
            // setSoundPlayEnable takes effect at the next play.
            player.enabled = preview.soundPlayEnabled;
            // When sound is disabled, pending handler messages with what 1500 are dropped and the
            // media player is reset, with reset errors ignored.
            if (!player.enabled) {
                Handler h = player.handler;
                if (h != null) {
                    h.removeMessages(1500);
                }
                MediaPlayer mp = player.mediaPlayer;
                if (mp != null) {
                    try {
                        mp.reset();
                    } catch (Exception e) {
                    }
                }
            }
            if (preview.soundPlayEnabled) {
                preview.soundPlayer.play(1500L, resId);
            }
        }
    }
}
