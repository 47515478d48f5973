package ui;

import android.hardware.Camera;

import app.sdk.views.PreviewSizeSelector;

/** Work posted to a preview view, by kind: 27, lay the view out again for the preview size it chose. */
public final class ViewTask implements Runnable {
    private final PreviewSizeSelector view;
    private final int kind;
    private final Camera.Size size;

    public ViewTask(PreviewSizeSelector view, int kind, Camera.Size size) {
        this.view = view;
        this.kind = kind;
        this.size = size;
    }

    @Override
    public void run() {
        if (kind == 27 && size != null) view.requestLayout();
    }
}
