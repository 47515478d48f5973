package com.pingan.ai.face.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Liveness settings: what the config string may set through the builder, with the defaults for
 * what it leaves out, and the thresholds it can't set. Face sizes are the face width as a share of
 * the shorter frame side; the centre distance and minimum area of another face are in pixels;
 * angles in degrees; gravity in m/s² on the device's y axis; scores from 0 to 1.
 */
public class LiveFaceConfig {
    public float blurThr = 0.5F;
    public float brightnessThr = 220F;
    public float darkThr = 50F;
    public int faceCenterThr = 100;
    public float faceFarThr = 0.3F;
    public float faceCloseThr = 0.55F;
    public float minFaceThr = 10000F;
    public int yawThr = 20;
    public int rollThr = 20;
    public int pitchThr = 20;
    public float gravityThr = 3F;
    public boolean gravitySwitch = true;
    public HashMap<String, String> extensionMap = new HashMap<>();
    public List<Integer> motions = new ArrayList<>();

    public float getBlurThr() {
        return blurThr;
    }

    public float getBrightnessThr() {
        return brightnessThr;
    }

    public float getDarkThr() {
        return darkThr;
    }

    public int getFaceCenterThr() {
        return faceCenterThr;
    }

    public float getFaceFarThr() {
        return faceFarThr;
    }

    public void setFaceFarThr(float faceFarThr) {
        this.faceFarThr = faceFarThr;
    }

    public float getFaceCloseThr() {
        return faceCloseThr;
    }

    public void setFaceCloseThr(float faceCloseThr) {
        this.faceCloseThr = faceCloseThr;
    }

    public float getMinFaceThr() {
        return minFaceThr;
    }

    public int getYawThr() {
        return yawThr;
    }

    public int getRollThr() {
        return rollThr;
    }

    public int getPitchThr() {
        return pitchThr;
    }

    public float getGravityThr() {
        return gravityThr;
    }

    public boolean isGravitySwitch() {
        return gravitySwitch;
    }

    public void setGravitySwitch(boolean gravitySwitch) {
        this.gravitySwitch = gravitySwitch;
    }

    public List<Integer> getMotions() {
        return motions;
    }

    /** Motions allow a little more size and centre offset than the silent check. */
    public float getMotionFaceFarThr() {
        return 0.25F;
    }

    public float getMotionFaceCloseThr() {
        return 0.65F;
    }

    public int getMotionFaceCenterThr() {
        return 120;
    }

    public float getLightLivingThr() {
        return 0.5F;
    }

    public float getSilentLivingThr() {
        return 0.5F;
    }

    public float getFeatureCompareThr() {
        return 0.8F;
    }

    public float getAntiSplitThr() {
        return 0.5F;
    }

    public static class LiveFaceConfigBuilder {
        private final LiveFaceConfig config = new LiveFaceConfig();

        public LiveFaceConfigBuilder blurThreshold(float value) {
            config.blurThr = value;
            return this;
        }

        public LiveFaceConfigBuilder brightnessThreshold(float value) {
            config.brightnessThr = value;
            return this;
        }

        public LiveFaceConfigBuilder darkThreshold(float value) {
            config.darkThr = value;
            return this;
        }

        public LiveFaceConfigBuilder centerDistanceThreshold(int value) {
            config.faceCenterThr = value;
            return this;
        }

        public LiveFaceConfigBuilder closeThreshold(float value) {
            config.faceCloseThr = value;
            return this;
        }

        public LiveFaceConfigBuilder farThreshold(float value) {
            config.faceFarThr = value;
            return this;
        }

        public LiveFaceConfigBuilder minFaceAreaThreshold(float value) {
            config.minFaceThr = value;
            return this;
        }

        public LiveFaceConfigBuilder yawThreshold(int value) {
            config.yawThr = value;
            return this;
        }

        public LiveFaceConfigBuilder rollThreshold(int value) {
            config.rollThr = value;
            return this;
        }

        public LiveFaceConfigBuilder pitchThreshold(int value) {
            config.pitchThr = value;
            return this;
        }

        public LiveFaceConfigBuilder gravityThreshold(float value) {
            config.gravityThr = value;
            return this;
        }

        public LiveFaceConfigBuilder gravitySwitch(boolean value) {
            config.gravitySwitch = value;
            return this;
        }

        public LiveFaceConfigBuilder extensionMap(HashMap<String, String> value) {
            config.extensionMap = value;
            return this;
        }

        public LiveFaceConfigBuilder motions(ArrayList<Integer> value) {
            config.motions = value;
            return this;
        }

        public LiveFaceConfig build() {
            return config;
        }
    }
}
