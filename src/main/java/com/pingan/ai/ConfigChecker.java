package com.pingan.ai;

import com.pingan.ai.face.control.LiveFaceConfig;

/**
 * The switches and thresholds that the config string does not carry: the SDK's built-in values,
 * the same for every config. Pose, mouth and eye values are the engine's trends, from 0 to 1 with
 * 0.5 for a straight face; occlusion values are from 0 (clear) to 1.
 */
public final class ConfigChecker {

    private ConfigChecker() {
    }

    public static boolean isAntiSplitEnabled(LiveFaceConfig config) {
        return true;
    }

    /** Marks the debug log file's name; off with debug mode. */
    public static boolean isEnabled(LiveFaceConfig config) {
        return false;
    }

    public static boolean isDebugMode(LiveFaceConfig config) {
        return false;
    }

    public static boolean isBestFrameEnabled(LiveFaceConfig config) {
        return true;
    }

    public static boolean isSkipFaceCheck(LiveFaceConfig config) {
        return false;
    }

    public static boolean isBorderCheckEnabled(LiveFaceConfig config) {
        return true;
    }

    public static boolean skipPoseLimitCheck(LiveFaceConfig config) {
        return false;
    }

    public static float getYawThreshold(LiveFaceConfig config) {
        return 0.15F;
    }

    public static float getPitchThreshold(LiveFaceConfig config) {
        return 0.15F;
    }

    public static float getRollThreshold(LiveFaceConfig config) {
        return 0.15F;
    }

    /** Beyond 0.5 plus or minus this, a nod interrupts with 3004. */
    public static float getPoseLimitThreshold(LiveFaceConfig config) {
        return 0.35F;
    }

    public static float getPoseCenterThr(LiveFaceConfig config) {
        return 0.1F;
    }

    public static float getHeadCenterThr(LiveFaceConfig config) {
        return 0.1F;
    }

    public static float getShakeThr(LiveFaceConfig config) {
        return 0.2F;
    }

    public static float getNodDiffThr(LiveFaceConfig config) {
        return 0.15F;
    }

    public static float getNodRatioThr(LiveFaceConfig config) {
        return 0.2F;
    }

    public static float getMouthOpenThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getMouthClosedThr(LiveFaceConfig config) {
        return 0.2F;
    }

    public static float getEyeOpenThr(LiveFaceConfig config) {
        return 0.6F;
    }

    public static float getEyeCloseThr(LiveFaceConfig config) {
        return 0.3F;
    }

    /** The engine's eye scores run the other way: high is closed. */
    public static float getEyesClosedThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getEyeClosedScoreThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getEyeOpenScoreThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getFaceOcclusionThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getEyeOcclusionThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getNoseOcclusionThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getMouthOcclusionThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static float getCheekOcclusionThr(LiveFaceConfig config) {
        return 0.5F;
    }

    public static int getTrackingMode(LiveFaceConfig config) {
        return 1;
    }

    public static int getSelectMode(LiveFaceConfig config) {
        return 0;
    }

    public static int getSelectLevel(LiveFaceConfig config) {
        return 0;
    }

    /** Stable frames wanted before a motion is watched. */
    public static int getMotionFrameCount(LiveFaceConfig config) {
        return 3;
    }

    public static long getMotionTimeout(LiveFaceConfig config) {
        return 1000L;
    }

    public static long getFrameWindowMillis(LiveFaceConfig config) {
        return 3000L;
    }
}
