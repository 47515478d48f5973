package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

import java.util.List;

/**
 * The detector's callbacks, on the main thread; a listener overrides the ones it needs. Codes:
 * 1001 to 1006 the motion asked for (with the progress), 2001 to 2024 tips for the face,
 * 3001 to 3006 interruptions, 4001 the result; motion done gives the motion that passed.
 */
public abstract class OnPaFaceDetectorListener {

    public void onDetectMotionTips(int motion) {
    }

    public void onDetectProgress(int motion, float progress) {
    }

    public void onDetectTips(int tip) {
    }

    public void onDetectTips(int tip, PaFaceDetectFrame frame) {
    }

    public void onInterruptError(int error) {
    }

    /** The error, with the last frames analysed before it (up to 20). */
    public void onInterruptError(int error, List<PaFaceDetectFrame> frames) {
    }

    /** The best face first, then the frames taken at the mouth, blink, head shake and nod. */
    public void onDetectComplete(int code, PaFaceDetectFrame[] frames) {
    }

    public void onDetectFaceInfo(int tag, PaFaceDetectFrame frame, int code, int motion) {
    }

    public void onDetectMotionDone(int motion) {
    }
}
