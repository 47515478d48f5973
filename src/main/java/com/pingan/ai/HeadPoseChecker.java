/*
 * Judges head pose from the normalized values kept by FeatureRecorder, where 0.5 is centred and
 * each axis has a tolerance taken from ConfigChecker. checkYaw and checkAllAxes send tip codes
 * through the manager when the face is turned too far. checkRoll instead resets the manager's
 * state when the index-2 value passes the pose limit, and isPoseAligned runs the tolerance tests
 * without any output. checkFrontAngle and checkSideAngle latch stableFlag on the first in-range
 * value. resetState clears that flag, the action flags and the recorded lists for a new attempt.
 */
package com.pingan.ai;

import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.utils.PaFaceLogger;

import app.parcel.StringTable;
import text.TextUtil;

public class HeadPoseChecker extends FeatureRecorder {
    public FaceDetectManager handler;
    public LiveFaceConfig faceConfig;
    /**
     * None of these flags is set inside this class; resetState returns each of them to false. The
     * alias lists below hold the list objects the superclass fields referenced when construction
     * ran, because field initializers run after super(handler).
     */
    public boolean eyeOpenPrimed = false;
    public boolean nativeEyeClosed = false;
    public boolean nativeEyeReopened = false;
    public boolean mouthReclosedSeen = false;
    public boolean faceRightFlag = false;
    public boolean faceUpFlag = false;
    public boolean faceDownFlag = false;
    public boolean eyeOpenSeen = false;
    public boolean mouthClosedSeen = false;
    public boolean noseFlag = false;
    public boolean mouthOpenedSeen = false;
    public boolean eyeReopenedSeen = false;
    public boolean eyeClosedSeen = false;

    /**
     * The names FaceDetectManager reads the recorded lists by: yaw, pitch and roll trends, mouth,
     * eyes, and the landmark distances that detectNod records itself.
     */
    public final java.util.List<Float> xPositions = yawList, yPositions = pitchList, mouthHistory = rollList,
            distanceHistory = trendList, mouthOpenHistory = mouthList, leftEyeHistory = leftEyeList,
            rightEyeHistory = rightEyeList, poseHistory = yawBelowHalfList;

    /// 角度是否已稳定
    public boolean stableFlag = false;

    public void setFaceConfig(LiveFaceConfig config){
        faceConfig = config;
    }

    /**
     * 检查yaw角度
     */
    public boolean checkYaw(String operationName) {
        String suffix = StringTable.decode(517364642);
        // Index 1 is the yaw value. With a threshold of 0.2 the accepted band is 0.3 to 0.7: below
        // 0.3 sends tip 2007, above 0.7 sends tip 2008, and true means the face is turned too far.
        if (rawValues[1] < 0.5 - ConfigChecker.getYawThreshold(faceConfig)) {
            handler.notifyTip(handler.checkMotionResult(2007));
            StringBuilder builder = new StringBuilder(StringTable.decode(1769215930));
            TextUtil.appendMessage(builder, StringTable.decode(1076361266));
            handler.logWarn(builder.append(rawValues[1]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(586379776)).append(operationName).append(suffix), rawValues[1]);
            return true;
        } else if (rawValues[1] > 0.5 + ConfigChecker.getYawThreshold(faceConfig)) {
            handler.notifyTip(handler.checkMotionResult(2008));
            StringBuilder builder = new StringBuilder(StringTable.decode(43931012));
            TextUtil.appendMessage(builder, StringTable.decode(1206775322));
            handler.logWarn(builder.append(rawValues[1]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(89410241)).append(operationName).append(suffix), rawValues[1]);
            return true;
        } else {
            return false;
        }
    }

    public HeadPoseChecker(FaceDetectManager handler, LiveFaceConfig faceConfig) {
        super(handler);
        this.handler = handler;
        this.faceConfig = faceConfig;
    }

    /**
     * Tests pitch (index 2), then yaw (index 1), then roll (index 0), and stops at the first value
     * outside 0.5 ± its threshold, so at most one tip is sent per call. Roll above the band gives
     * tip 2006 and below it gives 2005. True means all three values are inside their bands.
     */
    public boolean checkAllAxes(String operationName) {
        String pitchSuffix = StringTable.decode(1504591225);
        if (getRawValues()[2] < 0.5 - ConfigChecker.getPitchThreshold(faceConfig)) {
            handler.logWarn(new StringBuilder(StringTable.decode(927984041)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(727130038)).append(getRawValues()[2]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(1430562717)).append(operationName).append(pitchSuffix), getRawValues()[2]);
            handler.notifyTip(handler.checkMotionResult(2009));
            return false;
        }
        if (getRawValues()[2] > 0.5 + ConfigChecker.getPitchThreshold(faceConfig)) {
            handler.logWarn(new StringBuilder(StringTable.decode(1061988941)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(489532616)).append(getRawValues()[2]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(1275774470)).append(operationName).append(pitchSuffix), getRawValues()[2]);
            handler.notifyTip(handler.checkMotionResult(2010));
            return false;
        }
        String yawSuffix = StringTable.decode(684903997);
        if (getRawValues()[1] < 0.5 - ConfigChecker.getYawThreshold(faceConfig)) {
            handler.logWarn(new StringBuilder(StringTable.decode(645966857)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(564407626)).append(getRawValues()[1]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(112637289)).append(operationName).append(yawSuffix), getRawValues()[1]);
            handler.notifyTip(handler.checkMotionResult(2007));
            return false;
        }
        if (getRawValues()[1] > 0.5 + ConfigChecker.getYawThreshold(faceConfig)) {
            handler.logWarn(new StringBuilder(StringTable.decode(512881992)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(325687886)).append(getRawValues()[1]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(1940887298)).append(operationName).append(yawSuffix), getRawValues()[1]);
            handler.notifyTip(handler.checkMotionResult(2008));
            return false;
        }
        String rollSuffix = StringTable.decode(751562100);
        if (getRawValues()[0] > 0.5 + ConfigChecker.getRollThreshold(faceConfig)) {
            handler.logWarn(new StringBuilder(StringTable.decode(127438316)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(127246674)).append(getRawValues()[0]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(1329017111)).append(operationName).append(rollSuffix), getRawValues()[0]);
            handler.notifyTip(handler.checkMotionResult(2006));
            return false;
        }
        if (getRawValues()[0] < 0.5 - ConfigChecker.getRollThreshold(faceConfig)) {
            handler.logWarn(new StringBuilder(StringTable.decode(346807422)).append(TimeFormatter.getTimestamp()).append(StringTable.decode(977190867)).append(getRawValues()[0]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(1098150601)).append(operationName).append(rollSuffix), getRawValues()[0]);
            handler.notifyTip(handler.checkMotionResult(2005));
            return false;
        }
        return true;
    }

    /**
     * 角度超出上限时重置检测
     */
    public boolean checkRoll(String operationName) {
        if (ConfigChecker.skipPoseLimitCheck(faceConfig)) {
            return false;
        }
        String suffix = StringTable.decode(774189541);
        String prefix = StringTable.decode(1586702382);
        // Tests index 2 against the pose-limit threshold. For a limit of 0.3 the band is 0.2 to
        // 0.8; outside it, state 3004 is notified, a warning is logged, the manager is reset with
        // resetState(true) and the method returns true.
        if (rawValues[2] < 0.5 - ConfigChecker.getPoseLimitThreshold(faceConfig)) {
            handler.notifyState(3004);
            StringBuilder builder = new StringBuilder(prefix);
            TextUtil.appendMessage(builder, StringTable.decode(763662196));
            handler.logWarn(builder.append(rawValues[2]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(1117153755)).append(operationName).append(suffix), rawValues[2]);
            handler.resetState(true);
            return true;
        } else if (rawValues[2] > 0.5 + ConfigChecker.getPoseLimitThreshold(faceConfig)) {
            handler.notifyState(3004);
            StringBuilder builder = new StringBuilder(prefix);
            TextUtil.appendMessage(builder, StringTable.decode(160128872));
            handler.logWarn(builder.append(rawValues[2]).toString());
            TextUtil.logValue(new StringBuilder(StringTable.decode(261648576)).append(operationName).append(suffix), rawValues[2]);
            handler.resetState(true);
            return true;
        }
        return false;
    }

    /// 判断人脸是否在摄像头正对方向
    public boolean isPoseAligned() {
        // Uses the same bands as checkAllAxes but sends no tips or logs. A value exactly at the
        // band edge still counts as aligned, because only a strictly larger distance fails.
        if (Math.abs(getRawValues()[2] - 0.5) > ConfigChecker.getPitchThreshold(faceConfig)) {
            return false;
        }
        if (Math.abs(getRawValues()[1] - 0.5) > ConfigChecker.getYawThreshold(faceConfig)) {
            return false;
        }
        return !(Math.abs(getRawValues()[0] - 0.5) > ConfigChecker.getRollThreshold(faceConfig));
    }

    /**
     * Reads the last element of rollList, so the list must be non-empty or get(-1) throws. The
     * call that first finds the value inside 0.5 ± the pitch threshold sets stableFlag and still
     * returns false. Only later calls return true, until resetState clears the flag.
     */
    public boolean checkFrontAngle() {
        if (!stableFlag) {
            String message = StringTable.decode(1638143982);
            if (rollList.get(rollList.size() - 1) > 0.5 + ConfigChecker.getPitchThreshold(faceConfig)) {
                StringBuilder builder = new StringBuilder();
                TextUtil.appendMessage(builder, message);
                handler.logWarn(builder.append(rollList.get(rollList.size() - 1)).toString());
                PaFaceLogger.error(StringTable.decode(1473569151) + rollList.get(rollList.size() - 1));
                return false;
            } else if (rollList.get(rollList.size() - 1) < 0.5 - ConfigChecker.getPitchThreshold(faceConfig)) {
                StringBuilder builder = new StringBuilder();
                TextUtil.appendMessage(builder, message);
                handler.logWarn(builder.append(rollList.get(rollList.size() - 1)).toString());
                PaFaceLogger.error(StringTable.decode(1583134975) + rollList.get(rollList.size() - 1));
                return false;
            } else {
                stableFlag = true;
                return false;
            }
        }
        return true;
    }

    /**
     * stableFlag is cleared together with the action flags, so after a reset the next
     * checkFrontAngle or checkSideAngle call must establish stability again. clearLists comes from
     * FeatureRecorder.
     */
    public void resetState() {
        this.eyeOpenPrimed = false;
        this.nativeEyeClosed = false;
        this.nativeEyeReopened = false;
        this.mouthReclosedSeen = false;
        this.faceRightFlag = false;
        this.faceUpFlag = false;
        this.faceDownFlag = false;
        this.eyeOpenSeen = false;
        this.mouthClosedSeen = false;
        this.noseFlag = false;
        this.mouthOpenedSeen = false;
        this.eyeReopenedSeen = false;
        this.eyeClosedSeen = false;
        this.stableFlag = false;
        clearLists();
    }

    /**
     * Uses the same latch as checkFrontAngle, but with the newest yawList entry and the roll
     * threshold. For example, a threshold of 0.15 accepts 0.35 to 0.65. The list must again be
     * non-empty.
     */
    public boolean checkSideAngle() {
        if (!stableFlag) {
            String message = StringTable.decode(377803267);
            if (yawList.get(yawList.size() - 1) > 0.5 + ConfigChecker.getRollThreshold(faceConfig)) {
                StringBuilder builder = new StringBuilder();
                TextUtil.appendMessage(builder, message);
                handler.logWarn(builder.append(yawList.get(yawList.size() - 1)).toString());
                PaFaceLogger.error(StringTable.decode(1782883668) + yawList.get(yawList.size() - 1));
                return false;
            } else if (yawList.get(yawList.size() - 1) < 0.5 - ConfigChecker.getRollThreshold(faceConfig)) {
                StringBuilder builder = new StringBuilder();
                TextUtil.appendMessage(builder, message);
                handler.logWarn(builder.append(yawList.get(yawList.size() - 1)).toString());
                PaFaceLogger.error(StringTable.decode(640873323) + yawList.get(yawList.size() - 1));
                return false;
            } else {
                stableFlag = true;
                return false;
            }
        }
        return true;
    }
}
