/*
 * Runs an optional anti-split check for FaceDetectManager. When ConfigChecker reports the feature
 * as enabled, it times the native scoring call and logs the elapsed milliseconds, then compares
 * the score with the config's threshold. A failing score notifies state 3005 and resets the
 * manager's state. setFaceConfig swaps the config that later calls read.
 */
package com.pingan.ai;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.entity.PreviewFrame;
import com.pingan.ai.face.utils.PaFaceLogger;

import pingan.ai.paverify.vertify.PFaceDetector;

import app.parcel.StringTable;
import text.TextUtil;

public class AntiSplitChecker {
    public FaceDetectManager handler;
    public LiveFaceConfig faceConfig;

    public AntiSplitChecker(FaceDetectManager handler, LiveFaceConfig config) {
        this.handler = handler;
        faceConfig = config;
    }

    public void setFaceConfig(LiveFaceConfig config) {
        faceConfig = config;
    }

    /**
     * 防翻拍检测，如果没有开启防翻拍，则返回false
     */
    public boolean detectAntiSplit(PreviewFrame frame) {
        if (ConfigChecker.isAntiSplitEnabled(faceConfig)) {
            long antiSplitMillis = System.currentTimeMillis();
            float antiSplit = PFaceDetector.mF0aXZlQW50aVNwbGljaW();
            antiSplitMillis = System.currentTimeMillis() - antiSplitMillis;
            handler.logInfo(StringTable.decode(1863488281) + antiSplitMillis);
            PaFaceLogger.i(StringTable.decode(1369922978) + antiSplitMillis);
            // Only a score strictly below getAntiSplitThr() fails. With a threshold of 0.5, a
            // score of 0.5 passes and the method returns false, while 0.49 notifies 3005, calls
            // resetState(true) and returns true.
            if (antiSplit < faceConfig.getAntiSplitThr()) {
                handler.logWarn(new StringBuilder(StringTable.decode(357150143)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(1362443462)).append(antiSplit).toString());
                TextUtil.logValue(new StringBuilder(StringTable.decode(1063229824)), antiSplit);
                handler.notifyState(3005);
                handler.resetState(true);
                return true;
            }
        }
        return false;
    }
}
