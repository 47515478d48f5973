/*
 * Keeps a fractional progress value. resetProgress zeroes it and takes the step count from
 * ResultStatistics. updateProgress either adopts a supplied progress or, when -1 is passed, adds
 * an increment sized by DetectionCounter's frame cap and by whether extra steps exist.
 */
package com.pingan.ai;

import com.pingan.ai.face.utils.PaFaceLogger;

import app.parcel.StringTable;

/**
 * 负责进度管理
 */
public class ProgressTracker {
    public float progress = 0f;
    public int totalSteps = 0;

    public float getProgress() {
        return progress;
    }

    /**
     * totalSteps comes from the step count; a null argument gives 0, which means no extra steps.
     */
    public void resetProgress(ResultStatistics resultStatistics) {
        progress = 0f;
        totalSteps = resultStatistics != null ? resultStatistics.getStepCount() : 0;
        String message = StringTable.decode(1869935081) + totalSteps;
        PaFaceLogger.i(StringTable.decode(1139956310), message);
    }

    /**
     * @param progress 外部传入的进度，有些为-1表示没传
     * @param state    阶段
     * @param counter  帧数记录
     */
    public void updateProgress(int state, float progress, DetectionCounter counter) {
        int total = counter != null ? counter.getMaxFrames() : 8;
        String progressLabel = StringTable.decode(1664013527);
        String stateLabel = StringTable.decode(1951323378);
        String tag = StringTable.decode(822731600);

        if (progress != -1f) {
            // Only when extra steps exist and the state is 1001 is the supplied value halved, for
            // example 0.6 becomes 0.3. Otherwise the value is used as given.
            int steps = totalSteps == 0 || state != 1001 ? 1 : 2;
            this.progress = progress / steps;
            PaFaceLogger.i(tag, StringTable.decode(1593031659) + progress + stateLabel + state + progressLabel + this.progress + StringTable.decode(1041815085) + totalSteps);
        } else {
            PaFaceLogger.i(tag, StringTable.decode(1683784481) + totalSteps + stateLabel + state + progressLabel + this.progress);
            if (totalSteps == 0) {
                // With no extra steps, each call adds 1/total, for example 1/8 = 0.125 with the
                // default cap. A non-positive cap falls back to 8.
                this.progress = (float) (1.0 / (total > 0 ? total : 8) + this.progress);
                // 最高98
                this.progress = this.progress > 0.98 ? 0.98f : this.progress;
                PaFaceLogger.i(tag, StringTable.decode(302796236) + this.progress);
            } else {
                if (state == 1001) {
                    // 有额外步骤时只算半步
                    this.progress = (float) (0.5 / (total > 0 ? total : 8) + this.progress);
                    // 最高48
                    this.progress = this.progress > 0.48 ? 0.48f : this.progress;
                } else if (state == 1006) {
                    // State 1006 adds a fifth of the usual per-step share: with 2 steps that is
                    // 0.5/2/5 = 0.05, against 0.5/2 = 0.25 for other states. Neither of these two
                    // branches is capped.
                    this.progress = (float) (0.5 / totalSteps / 5.0 + this.progress);
                }  else {
                    this.progress = (float) (0.5 / totalSteps + this.progress);
                }
                PaFaceLogger.i(tag, StringTable.decode(686555973) + totalSteps + StringTable.decode(651959144) + this.progress);
            }
        }
    }
}
