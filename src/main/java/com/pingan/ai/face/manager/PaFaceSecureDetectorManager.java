/*
 * Wraps one FaceDetectManager behind a process-wide singleton and forwards setup, frame and
 * lifecycle calls to it. State lives in public fields: isInitSuccess gates frame handling, start
 * and stop; isHasStart blocks a second start; and lossFrame counts frames dropped before
 * detection. The expected order is initFaceDetector, setOnFaceDetectorListener, startFaceDetect,
 * repeated detectPreviewFrame calls, stopFaceDetect and release. release drops the controller, so
 * the next init builds a new one.
 */
package com.pingan.ai.face.manager;

import android.app.Activity;
import android.content.Context;

import com.pingan.ai.FaceDetectManager;
import com.pingan.ai.ModelAssetUtils;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.face.utils.PaFaceLogger;
import com.pingan.ai.face.view.AuroraView;

import java.util.List;

import app.parcel.StringTable;

public final class PaFaceSecureDetectorManager {

    /**
     * 开始检测前丢弃的帧数
     */
    public static final int lossFrameNum = 6;

    /**
     * Holder idiom: INSTANCE is created when the JVM first initializes Holder, which happens once,
     * on the first getInstance call or the first direct access to Holder.
     */
    public static class Holder {
        public static final PaFaceSecureDetectorManager INSTANCE = new PaFaceSecureDetectorManager();
    }

    /**
     * 用于设置业务回调注册接口
     */
    public OnPaFaceDetectorListener listener;

    /**
     * 是否已开始
     */
    public boolean isHasStart = false;
    /**
     * 是否初始化成功
     */
    public boolean isInitSuccess = false;
    /**
     * 控制类
     */
    public FaceDetectManager mControl;
    /**
     * 已丢弃的帧数
     */
    public int lossFrame = 0;

    /**
     * 获取单例对象.
     *
     * @return 单例
     */
    public static PaFaceSecureDetectorManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The constructor already creates a controller, so setters called before initFaceDetector
     * reach it. initFaceDetector builds another controller only after release has set mControl to
     * null.
     */
    private PaFaceSecureDetectorManager() {
        isHasStart = false;
        mControl = new FaceDetectManager();
    }


    /**
     * 初始化人脸检测
     *
     * @param context 上下文环境
     * @return 是否初始化成功
     */
    public boolean initFaceDetector(Context context, String configStr) {
        // A null context leaves mControl and isHasStart untouched and only records failure.
        if (context == null) {
            PaFaceLogger.error(StringTable.get(880669650), StringTable.get(589253390));
            isInitSuccess = false;
        } else {
            // Cleared first so that startFaceDetect can be called again after a re-init.
            isHasStart = false;
            if (mControl == null) {
                mControl = new FaceDetectManager();
            }
            // The boolean from mControl.init is stored and returned. A controller created just
            // above has no listener yet, so set the listener after this call.
            isInitSuccess = mControl.init(context, configStr);
        }
        return isInitSuccess;
    }


    /**
     * 初始化人脸检测
     *
     * @param context 上下文环境
     * @return 是否初始化成功
     */
    public boolean initFaceDetector(Context context) {
        // Passes a null config string to the two-argument form.
        return initFaceDetector(context, null);
    }


    /**
     * 复制模型文件到filesDir.
     *
     * @param context the context
     * @param name    模型文件
     * @return the boolean success
     */
    public boolean copyModel(Context context, String name) {
        // The target is the absolute filesDir path with a fixed suffix appended; a null context
        // throws NullPointerException here.
        String targetPath = context.getFilesDir().getAbsolutePath() + StringTable.get(1215014566);
        return ModelAssetUtils.extractArchive(name, targetPath);
    }


    // ===========================================================
    // interface
    // ===========================================================


    /**
     * 处理一帧预览图像数据，前几帧会被丢弃
     */
    public void detectPreviewFrame(int tag, byte[] image, int cameraMode, int cameraOri, int previewW, int previewH) {
        // Before a successful init every frame is ignored silently and is not counted toward the
        // dropped frames.
        if (isInitSuccess) {
            // Dropping happens before validation, so early frames are discarded even if their
            // arguments are invalid. For example, with lossFrame at 0, calls one to six raise it
            // to 6, and the seventh call is the first one checked and forwarded.
            if (lossFrame < lossFrameNum) {
                lossFrame += 1;
                return;
            }
            // A camera mode or orientation of 0 passes this check, but the preview sizes must be positive.
            if (image == null || cameraMode < 0 || cameraOri < 0 || previewW <= 0 || previewH <= 0) {
                throw new IllegalArgumentException(StringTable.get(198079382) + (image != null ? image.length : 0) + StringTable.get(1855496820) + cameraMode + StringTable.get(1008192631) + cameraOri + StringTable.get(881205924) + previewW + StringTable.get(673279612) + previewH);
            }
            if (mControl != null) {
                // previewH is passed ahead of previewW in this call.
                mControl.onPreviewFrame(tag, image, cameraMode, cameraOri, previewH, previewW);
            }
        }
    }

    /*
     * 设置人脸检测监听，必填
     * */
    public void setOnFaceDetectorListener(OnPaFaceDetectorListener listener) {
        // A null listener throws at once, and the stored listener stays as it was.
        if (listener == null) {
            throw new NullPointerException(StringTable.get(885374650));
        }
        this.listener = listener;
        // If release has set mControl to null, the listener is only stored and does not reach the
        // controller created by the next init.
        if (mControl != null) {
            mControl.setListener(listener);
        }
    }


    /**
     * 控制是否打印debug日志
     *
     * @param isDebug
     */
    public void setLoggerEnable(boolean isDebug) {
        PaFaceLogger.setDebug(isDebug);
    }


    /**
     * 传入页面对象及是否启用屏幕亮度控制
     */
    public void setScreenBrightnessEnable(Activity activity, boolean enable) {
        if (mControl != null) {
            mControl.setActivity(activity, enable);
        }
    }

    /**
     * Sets the motions that follow the silent check, as FaceDetectManager.setMotions does.
     */
    public void setMotions(List<Integer> motions) {
        if (mControl != null) {
            mControl.setMotions(motions);
        }
    }

    /**
     * 设置活体配置参数
     *
     * @param configJSONString
     */
    public void setLiveFaceConfig(String configJSONString) {
        if (mControl != null) {
            mControl.setConfigString(configJSONString);
        }
    }


    /**
     * 释放.
     */
    public void release() {
        lossFrame = 0;
        // Only an initialized manager is torn down; after a failed init, release resets lossFrame
        // but keeps mControl and the listener.
        if (isInitSuccess) {
            isInitSuccess = false;
            if (listener != null) {
                listener = null;
            }
            if (mControl != null) {
                mControl.release();
                // With mControl null, later setters do nothing until initFaceDetector creates a
                // new controller.
                mControl = null;
            }
        }
    }


    /**
     * start face detect 开始检测
     */
    public void startFaceDetect() {
        if (isInitSuccess) {
            // A second start without a stop throws; before init the call does nothing and
            // isHasStart stays false.
            if (isHasStart) {
                throw new IllegalStateException(StringTable.get(1230147014));
            }
            isHasStart = true;
            if (mControl != null) {
                mControl.startDetect();
            }
        }
    }


    /**
     * stop face detect 停止检测
     */
    public void stopFaceDetect() {
        if (isInitSuccess) {
            // Clearing isHasStart here is what allows the next startFaceDetect.
            isHasStart = false;
            if (mControl != null) {
                mControl.stopDetect();
            }
        }
    }


    /**
     * 设置光效背景视图
     *
     * @param auroraView
     */
    public void setAuroraBg(AuroraView auroraView) {
        if (mControl != null) {
            mControl.setAuroraView(auroraView);
        }
    }


    /**
     * Returns a fixed StringTable string; the controller is not consulted.
     */
    public String getVersion() {
        return StringTable.get(1661078860);
    }


    public String getVersionTime() {
        return StringTable.get(941571377);
    }


    public String getSDKName() {
        return StringTable.get(1280020891);
    }


}
