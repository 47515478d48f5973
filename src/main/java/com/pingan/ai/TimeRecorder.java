/*
 * Measures elapsed times for six phases: total, detect, frame, eye, shake and pose. Each mark
 * method records the clock only on its first call after construction or reset, since it tests and
 * increments that phase's count. Each report method logs the milliseconds since the mark through
 * FaceDetectManager and PaFaceLogger. A report made before its mark measures from 0 and so gives
 * the raw clock value.
 */
package com.pingan.ai;

import com.pingan.ai.face.utils.PaFaceLogger;

import app.parcel.StringTable;

public class TimeRecorder {
    public long totalStart;
    public int totalCount;

    public long detectStart;
    public int detectCount;

    public long frameStart;
    public int frameCount;

    public long eyeStart;
    public int eyeCount;

    public long shakeStart;
    public int shakeCount;

    public long poseStart;
    public int poseCount;
    public FaceDetectManager resultReporter;

    public TimeRecorder(FaceDetectManager resultListener) {
        totalStart =
                detectStart =
                        frameStart =
                                eyeStart =
                                        shakeStart = poseStart = 0;

        totalCount =
                detectCount =
                        frameCount =
                                eyeCount =
                                        shakeCount = poseCount = 0;

        this.resultReporter = resultListener;
    }

    /**
     * 汇报一帧时间
     */
    public void reportFrameTime() {
        // Reports do not clear the mark, so repeated reports for one phase all measure from the
        // same start.
        long frameTime = System.currentTimeMillis() - frameStart;
        resultReporter.logInfo(StringTable.decode(1339031779) + frameTime);
        PaFaceLogger.i(StringTable.decode(414045413) + frameTime);
    }

    /**
     * 汇报角度时间
     */
    public void reportPoseTime() {
        long poseTime = System.currentTimeMillis() - poseStart;
        resultReporter.logInfo(StringTable.decode(195289866) + poseTime);
        PaFaceLogger.i(StringTable.decode(1389434608) + poseTime);
    }

    /**
     * 汇报摇头时间
     */
    public void reportShakeTime() {
        long shakeTime = System.currentTimeMillis() - shakeStart;
        resultReporter.logInfo(StringTable.decode(105518821) + shakeTime);
        PaFaceLogger.i(StringTable.decode(2142569066) + shakeTime);
    }

    /**
     * 汇报检测时间
     */
    public void reportDetectTime() {
        long detectTime = System.currentTimeMillis() - detectStart;
        resultReporter.logInfo(StringTable.decode(60534170) + detectTime);
        PaFaceLogger.i(StringTable.decode(1284369198) + detectTime);
    }

    /**
     * 汇报眼睛时间
     */
    public void reportEyeTime() {
        long eyeTime = System.currentTimeMillis() - eyeStart;
        resultReporter.logInfo(StringTable.decode(1290083899) + eyeTime);
        PaFaceLogger.i(StringTable.decode(193213801) + eyeTime);
    }

    /**
     * 汇报总时间
     */
    public void reportTotalTime() {
        long totalTime = System.currentTimeMillis() - totalStart;
        resultReporter.logInfo(StringTable.decode(2037401550) + totalTime);
        // Only the total report also sends a timestamped debug entry.
        resultReporter.logDebug(TimeFormatter.getTimestamp() + StringTable.decode(1563443896));
        PaFaceLogger.i(StringTable.decode(1882241272) + totalTime);
    }

    /**
     * 记录帧开始时间
     */
    public void markFrameStart() {
        // The post-increment compares the old count: successive calls see 0, 1, 2, so only the
        // first sets frameStart and later calls just raise the count.
        if (frameCount++ == 0) {
            frameStart = System.currentTimeMillis();
        }
    }

    /**
     * 记录角度检测开始时间
     */
    public void markPoseStart() {
        if (poseCount++ == 0) {
            poseStart = System.currentTimeMillis();
        }
    }

    /**
     * 记录摇头检测开始时间
     */
    public void markShakeStart() {
        if (shakeCount++ == 0) {
            shakeStart = System.currentTimeMillis();
        }
    }

    /**
     * 记录检测开始时间
     */
    public void markDetectStart() {
        if (detectCount++ == 0) {
            detectStart = System.currentTimeMillis();
        }
    }

    /**
     * 记录眼睛检测开始时间
     */
    public void markEyeStart() {
        if (eyeCount++ == 0) {
            eyeStart = System.currentTimeMillis();
        }

    }

    /**
     * 记录总耗时开始时间
     */
    public void markTotalStart() {
        if (totalCount++ == 0) {
            totalStart = System.currentTimeMillis();
        }

    }

    /**
     * Counts are zeroed along with the start times. If only the starts were zeroed, nonzero counts
     * would make every later mark skip recording, and reports would measure from 0.
     */
    public void reset() {
        totalCount =
                detectCount =
                        frameCount =
                                eyeCount =
                                        shakeCount = poseCount = 0;

        totalStart =
                detectStart =
                        frameStart =
                                eyeStart =
                                        shakeStart = poseStart = 0;
    }
}
