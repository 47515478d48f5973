/*
 * Records per-frame pose and action values taken from PFaceDetector. readPoseValues overwrites the
 * six slots of rawValues. updatePose copies the current slots into per-channel history lists and
 * also splits yaw at 0.5. onPhaseComplete writes each list's size and values to the listener's
 * debug log. getRawValues and getPoseValues return the same array, so callers see later
 * overwrites. clearLists empties the histories and leaves rawValues as it is.
 */
package com.pingan.ai;

import com.pingan.ai.face.utils.PaFaceLogger;

import java.util.ArrayList;

import pingan.ai.paverify.vertify.PFaceDetector;

import app.parcel.StringTable;

/**
 * 特征记录器
 * 用于保存一些检测过程中顺带记录与计算得到的特征数据
 */
public class FeatureRecorder {

    /**
     * The lists grow with every updatePose and are emptied only by clearLists.
     */
    public FaceDetectManager listener;
    /**
     * 存放从模型中获取【姿态、表情、动作趋势】的原始浮点数据
     * 依次为【左右转向、上下转向、仰俯角度、张嘴、左眼动作、右眼动作】
     */
    public float[] rawValues = new float[6];
    /**
     * updatePose splits at 0.5: exactly 0.5 goes to the upper list.
     */
    public ArrayList<Float> yawBelowHalfList = new ArrayList<>();//左右转向小于0.5
    public ArrayList<Float> yawAboveHalfList = new ArrayList<>();//左右转向大于等于0.5
    public ArrayList<Float> trendList = new ArrayList<>();
    public ArrayList<Float> yawList = new ArrayList<>();//左右转向
    public ArrayList<Float> pitchList = new ArrayList<>();//上下转向
    public ArrayList<Float> rollList = new ArrayList<>();//仰俯角度
    public ArrayList<Float> mouthList = new ArrayList<>();//张嘴动作
    public ArrayList<Float> leftEyeList = new ArrayList<>();//左眼动作
    public ArrayList<Float> rightEyeList = new ArrayList<>();//右眼动作

    public FeatureRecorder(FaceDetectManager listener) {
        this.listener = listener;
    }

    /**
     * Uses whatever rawValues holds, so readPoseValues should come first. Otherwise the array's
     * starting zeros are recorded.
     */
    public void updatePose() {
        // Example: a yaw of 0.49 goes to the lower list, and 0.5 or 0.51 goes to the upper one.
        // yawList gets every value either way.
        if (rawValues[0] < 0.5) {
            yawBelowHalfList.add(rawValues[0]);
        } else {
            yawAboveHalfList.add(rawValues[0]);
        }
        yawList.add(rawValues[0]);
        pitchList.add(rawValues[1]);
        rollList.add(rawValues[2]);
        mouthList.add(rawValues[3]);
        leftEyeList.add(rawValues[4]);
        rightEyeList.add(rawValues[5]);
    }


    /**
     * 读取从模型中获取【姿态、表情、动作趋势】的原始浮点数据
     * @return [左右转向、上下转向、仰俯角度、张嘴、左眼动作、右眼动作]
     */
    public float[] readPoseValues() {
        //姿态
        float[] poseTrends = PFaceDetector.mF0aXZlR2V0UG9zZVRyZW5kc();

        // Requires poseTrends to have at least three values, mouth at least one and eyes at least
        // two. Shorter arrays throw an index exception.
        float yaw = poseTrends[0];
        float pitch = poseTrends[1];
        float roll = poseTrends[2];
        //动作
        float[] mouth = PFaceDetector.mF0aXZlQWN0aW9uTW91dGhUcm();
        float[] eyes = PFaceDetector.mF0aXZlQWN0aW9uRXllc1RyZ();
        //打印
        PaFaceLogger.i(StringTable.b(1456701483), StringTable.b(601106160));
        //缓存&返回
        rawValues[0] = yaw;//左右转向
        rawValues[1] = pitch;//上下转向
        rawValues[2] = roll;//仰俯角度
        rawValues[3] = mouth[0];//张嘴
        rawValues[4] = eyes[0];//左眼
        rawValues[5] = eyes[1];//右眼
        return rawValues;
    }

    public float[] getRawValues() {
        return rawValues;
    }

    /**
     * The name FaceDetectManager reads the same array by.
     */
    public float[] getPoseValues() {
        return rawValues;
    }

    /**
     * Empties all nine history lists, trendList included. rawValues keeps its last frame.
     */
    public void clearLists() {
        yawBelowHalfList.clear();
        yawAboveHalfList.clear();
        trendList.clear();
        yawList.clear();
        rollList.clear();
        pitchList.clear();
        mouthList.clear();
        leftEyeList.clear();
        rightEyeList.clear();
    }

    /**
     * Logs nine entries in this order: lower yaw, upper yaw, yaw, roll, pitch, trend, mouth, left
     * eye, right eye. Each entry is the size, a separator, then each value followed by a
     * separator. For example, a lower yaw list of 0.2 and 0.3 logs 2, the separator, 0.2, the
     * separator, 0.3, the separator. No list is cleared here.
     */
    public void onPhaseComplete() {
        StringBuilder sb = new StringBuilder();
        sb.append(yawBelowHalfList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < yawBelowHalfList.size(); i++) {
            sb.append(yawBelowHalfList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(582742895) + sb.toString());
        // Resetting the length reuses one builder for all nine entries.
        sb.setLength(0);
        sb.append(yawAboveHalfList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < yawAboveHalfList.size(); i++) {
            sb.append(yawAboveHalfList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(1229209178) + sb.toString());
        sb.setLength(0);
        sb.append(yawList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < yawList.size(); i++) {
            sb.append(yawList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(291108968) + sb.toString());
        sb.setLength(0);
        sb.append(rollList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < rollList.size(); i++) {
            sb.append(rollList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(129205157) + sb.toString());
        sb.setLength(0);
        sb.append(pitchList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < pitchList.size(); i++) {
            sb.append(pitchList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(1893536971) + sb.toString());
        sb.setLength(0);
        sb.append(trendList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < trendList.size(); i++) {
            sb.append(trendList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(782043396) + sb.toString());
        sb.setLength(0);
        sb.append(mouthList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < mouthList.size(); i++) {
            sb.append(mouthList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(931745485) + sb.toString());
        sb.setLength(0);
        sb.append(leftEyeList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < leftEyeList.size(); i++) {
            sb.append(leftEyeList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(887306370) + sb.toString());
        sb.setLength(0);
        sb.append(rightEyeList.size());
        sb.append(StringTable.b(1964839680));
        for (int i = 0; i < rightEyeList.size(); i++) {
            sb.append(rightEyeList.get(i));
            sb.append(StringTable.b(299409997));
        }
        listener.logDebug(TimeFormatter.getTimestamp() + StringTable.b(638143048) + sb.toString());
    }

}
