/*
 * Counts the frames and successful judgements of a detection round against the limits maxFrames,
 * minSuccess and minFrames. countFrame admits frames until maxFrames is reached. Once a success
 * exists, it also stops admitting frames after the time window from the first counted frame has
 * passed. countSuccess tallies successes until either success limit is met. reset clears the
 * counts and the first-frame timer, so a new round starts timing at its next counted frame.
 */
package com.pingan.ai;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.utils.PaFaceLogger;

import pingan.ai.paverify.vertify.PFaceDetector;

import app.parcel.StringTable;
import text.TextUtil;

public class DetectionCounter {
    /**
     * 判定的帧数
     */
    public int frameCount = 0;
    /**
     * 人脸判定成功次数
     */
    public int successCount = 0;
    /**
     * 连续成功计数，判定失败时清零
     */
    public int consecutiveSuccesses = 0;
    public int maxFrames = 8;
    public int minSuccess = 0;
    public int minFrames = 0;
    public LiveFaceConfig faceConfig;
    public FaceDetectManager handler;
    // 首帧时间
    public long startTime;
    // 已计帧数，用于首帧计时
    public int startedCount;

    public DetectionCounter(FaceDetectManager handler, LiveFaceConfig faceConfig) {
        this.startTime = 0;
        this.startedCount = 0;
        this.handler = handler;
        this.faceConfig = faceConfig;
    }

    public void setFaceConfig(LiveFaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    public int getMaxFrames() {
        return maxFrames;
    }

    /**
     * Every call restores the defaults 8, 0 and 0 and logs the resulting limits.
     */
    public void resetLimits(int motionCount) {
        maxFrames = 8;
        minSuccess = 0;
        minFrames = 0;
        PaFaceLogger.i(StringTable.decode(389133773) + maxFrames + StringTable.decode(2018104115) + minSuccess + StringTable.decode(563422317) + minFrames);
    }

    public int getTotal() {
        return frameCount + successCount;
    }

    public boolean isEnough() {
        // Uses integer division. With the defaults, (8 + 0) / 2 = 4, so this holds once frames
        // plus successes reach 5.
        return frameCount + successCount > (maxFrames + minSuccess) / 2;
    }

    public boolean isExhausted() {
        return successCount >= minSuccess || consecutiveSuccesses >= minFrames;
    }

    public boolean countSuccess() {
        // Uses the same test as isExhausted. When it holds, nothing is counted and
        // consecutiveSuccesses returns to 0. With the default limits, every call returns false.
        if (successCount >= minSuccess || consecutiveSuccesses >= minFrames) {
            consecutiveSuccesses = 0;
            return false;
        }
        PFaceDetector.a();
        successCount++;
        consecutiveSuccesses++;
        StringBuilder builder = new StringBuilder();
        TextUtil.appendMessage(builder, StringTable.decode(1190320819));
        handler.logDebug(builder.append(successCount).toString());
        PaFaceLogger.i(StringTable.decode(254668201) + successCount);
        return true;
    }

    public boolean countFrame() {
        // Before the first counted frame startTime is 0, so the difference is the whole clock
        // value and checkTime is false. That only rejects a frame if successCount is already at
        // least 1.
        boolean checkTime = System.currentTimeMillis() - startTime <= ConfigChecker.getFrameWindowMillis(faceConfig);
        // Rejected frames are not counted. Rejection happens when the cap is hit (the ninth call
        // with maxFrames 8) or when the window has expired after at least one success.
        if (frameCount >= maxFrames || (!checkTime && successCount >= 1)) {
            StringBuilder builder = new StringBuilder();
            TextUtil.appendMessage(builder, StringTable.decode(395840121));
            handler.logDebug(builder.append(frameCount).toString());
            PaFaceLogger.i(StringTable.decode(228578451) + frameCount);
            return false;
        }
        PFaceDetector.a();
        frameCount++;
        // 第一帧启动计时器
        if(startedCount++ == 0) {
            startTime = System.currentTimeMillis();
        }
        return true;
    }

    public void reset() {
        frameCount = 0;
        successCount = 0;
        consecutiveSuccesses = 0;
        PFaceDetector.mF0aXZlUmFua2luZw(true);
        startedCount = 0;
        startTime = 0;
    }

}
