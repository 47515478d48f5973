/*
 * Declares the callbacks a liveness host receives: prompts, enable toggles, DetectState phase
 * changes, stop, failure and reset. It also redeclares the DetectorListener callbacks for timing,
 * frame state, errors, detector init, stage changes and face-data upload.
 */
package app.liveness;

import detection.DetectionError;
import detection.DetectionStage;
import detection.CaptureState;

import app.callback.DetectorListener;

/**
 * 识别状态回调
 */
public interface DetectionListener extends DetectorListener {


    /**
     * 提示消息
     */
    void onMessage(String msg);

    /**
     * 检测使能
     */
    void onEnabledChanged(boolean enabled);

    /**
     * 阶段变化
     */
    void onPhaseChanged(DetectState oldState, DetectState newState);

    /**
     * 停止
     */
    void onStop();

    /**
     * 失败
     */
    void onFailure(String msg);

    /**
     * 重启
     */
    void onReset();

    @Override
    void onActionRemainingTimeChanged(long remainingTime);

    @Override
    void onDetectionFrameStateChanged(DetectionStage step, CaptureState state);

    @Override
    void onDetectionFailed(DetectionError error, DetectionStage step);

    @Override
    void onDetectorInitComplete(boolean success, String code, String msg);

    @Override
    void onDetectorInitStart();

    @Override
    void onLivenessStageChanged(DetectionStage step);

    @Override
    void onUploadFaceDataComplete();

    @Override
    void onUploadFaceDataStart();
}
