/*
 * Clears the overlay's pendingRedraw flag when the capture-phase animation ends, so the next
 * capture phase can start a new animation.
 */
package app.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class OvalAnimationEndListener extends AnimatorListenerAdapter {
    public final OvalOverlayView view;

    public OvalAnimationEndListener(OvalOverlayView ovalView) {
        this.view = ovalView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.view.pendingRedraw = false;
        return;
    }
}
