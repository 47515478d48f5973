/*
 * Runs a face liveness check over camera preview frames: onPreviewFrame drops frames into a
 * one-slot queue, and a DetectThread takes them one at a time. Each frame goes to the still check
 * until it passes, then to the requested motions in list order, and every test uses the native
 * PFaceDetector results. Each motion detector walks a chain of quality gates and returns true only
 * when its motion is complete, which lets processFrame move to the next motion; once the list is
 * empty it picks a best face, may score silent liveness, and posts 4001. State codes pass through
 * MotionTracker, which needs five equal frames before a tip and can replay earlier tips, to a
 * DetectHandler on the main looper that maps code ranges to listener callbacks. The expected call
 * order is init or setConfigString, then startDetect, frames, stopDetect, and finally release.
 */
package com.pingan.ai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.pingan.ai.face.common.FixedLinkedList;
import com.pingan.ai.face.control.LiveFaceConfig;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.face.entity.PreviewFrame;
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener;
import com.pingan.ai.face.utils.PaFaceLogger;
import com.pingan.ai.face.view.AuroraView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pingan.ai.paverify.vertify.PFaceDetector;

import text.TextUtil;

import static app.parcel.StringTable.get;

/**
 * 人脸活体检测
 * <p>
 * 活体检测线程：DetectThread
 */
public class FaceDetectManager {
    /**
     * 人脸框允许的边界比例：左、上、右、下
     */
    public static final float[] BORDER_RATIOS = {0.03F, 0.07F, 0.93F, 0.97F};
    /**
     * Debug log sink: appendLog writes into logBuilder only while debugEnabled is set and both of
     * these exist, and flushLog hands the text to logRecorder and empties the builder.
     * setDebugMode is the only place that fills them.
     */
    public FaceDataStore logRecorder;
    public StringBuilder logBuilder;
    /**
     * 当前动作是否完成
     */
    public boolean motionFinished;
    /**
     * Motion code taken from the head of motionList by processFrame; 0 means no motion is running,
     * set by resetState and after the last motion finishes.
     */
    public int currentMotion;
    /**
     * 正在检测的动作
     */
    public int detectingMotion;
    /**
     * 最近完成的动作
     */
    public int lastDoneMotion;
    /**
     * Preview size and orientation from the latest onPreviewFrame call, written on the camera
     * thread even while paused; the size, center and border checks use them as the frame bounds.
     */
    public int previewHeight;
    public int previewWidth;
    public int previewOrientation;
    /**
     * Tag of the frame last passed to sendFrameMessage; the handler reads this field when message
     * 6 is handled, so by then it may already belong to a later frame.
     */
    public int frameTag;
    /**
     * 光照活体状态标识
     */
    public boolean lightMode;
    /**
     * 动作列表中是否包含光照活体
     */
    public boolean hasLightMotion;
    public AuroraView auroraView;
    /**
     * Set by checkMotionStable when motionFrameCount is 0 and used to measure its timeout.
     */
    public long motionStartTime;
    public Context context;
    public HeadPoseChecker headPoseChecker;
    public OnPaFaceDetectorListener listener;
    public GravityChecker gravityChecker;
    public LiveFaceConfig config;
    public Activity activity;
    public TimeRecorder timeRecorder;
    public FaceDetectWorker faceDetectWorker;
    public AntiSplitChecker detectGuard;
    public DetectionCounter motionChecker;
    public ResultStatistics resultStatistics;
    public ProgressTracker progressTracker;
    /**
     * Guards the native init in initEngine so repeated init calls run it once; release calls the
     * native destroy only when it is set and then clears it, so a later init runs the native init
     * again.
     */
    public boolean engineInitialized;
    /**
     * 静默检测是否已通过
     */
    public boolean stillDetectPassed;
    /**
     * Single mutable frame reused for every preview frame: extractFaces overwrites its box,
     * landmarks and tracking ID, and the checks add brightness, blur and pose. It is allocated
     * only in initEngine, which must run before frames are processed.
     */
    public PaFaceDetectFrame currentFrame;
    /**
     * Per-motion snapshots cloned from currentFrame when a step completes; the handler passes them
     * to the listener on 4001 in the order best, mouth, blink, shake, nod, and resetState nulls
     * all of them.
     */
    public PaFaceDetectFrame bestFrame;
    public PaFaceDetectFrame headShakeFrame;
    public PaFaceDetectFrame blinkFrame;
    public PaFaceDetectFrame mouthFrame;
    public PaFaceDetectFrame nodFrame;
    /**
     * 是否调整屏幕亮度
     */
    public boolean brightnessEnabled = true;
    /**
     * Created by startDetect with capacity 1, so the non-blocking offer in onPreviewFrame discards
     * any frame arriving while one is still waiting; stopDetect clears and nulls it.
     */
    public BlockingDeque<PreviewFrame> frameQueue = null;
    /**
     * Both are created lazily by startDetect. The handler lives on the main looper and is nulled
     * by stopDetect and by any 3001-3999 or 4001 message, after which notifyState and
     * MotionTracker stop sending.
     */
    public DetectThread detectThread = null;
    public DetectHandler detectHandler = null;
    /**
     * Time of the last tip that notifyTip let through; basis of its 750 ms throttle.
     */
    public long lastTipTime = 0L;
    /**
     * Shared between the camera thread and the detect thread; while set, onPreviewFrame drops
     * frames. setPaused also resets the light sample buffer, while a direct set call leaves the
     * samples in place.
     */
    public final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Holds clones of recent frames, one added by extractFaces per processed frame; the list is
     * handed to onInterruptError, and on a silent liveness failure the best image is copied into
     * its first entry.
     */
    public final List<PaFaceDetectFrame> frameHistory = new FixedLinkedList<>(20);
    public boolean debugEnabled = false;
    /**
     * 是否需要静默活体检测
     */
    public boolean silentCheckNeeded = true;
    public boolean detectFinished = false;
    /**
     * Tracking ID state for checkTracking: -1 means no ID is recorded yet, and resetState clears
     * both values.
     */
    public int lastTrackingId = -1;
    public int trackingLostCount = 0;
    /**
     * Base face size thresholds read from the config by applyConfig. startDetect sets the config
     * from these values, directly or offset for light mode, so the offsets never pile up over
     * repeated starts.
     */
    public float defaultFaceFarThr = 0.3F;
    public float defaultFaceCloseThr = 0.55F;
    /**
     * Pending motions in run order. Only setMotions adds to it and processFrame removes one entry
     * per started motion; startDetect and resetState do not refill it.
     */
    public final List<Integer> motionList = new ArrayList<>(5);
    /**
     * Stable-frame count for checkMotionStable; each motion detector sets it to 0 on completion,
     * so the next motion needs a fresh run of stable frames.
     */
    public int motionFrameCount = 0;
    /**
     * Makes checkMotionStable log and reset the pose state only on its first stable pass; cleared
     * whenever the stable count restarts from 0.
     */
    public boolean motionStableLogged = false;
    /**
     * 连续检测到多张人脸的帧数
     */
    public int multiFaceFrames = 0;
    /**
     * Cleared by the blink and mouth checks when isFaceClear fails. detectBlink and detectMouth
     * post their motion tip before those checks set it back to true, so only the next frame's tip
     * is skipped.
     */
    public boolean motionTipEnabled = true;
    /**
     * Passed to buildEncryptedPayload in selectBestFace; init and setConfigString replace it with
     * other table values when given a non-empty string.
     */
    public String digestMode = get(1081860384);
    /**
     * Light-liveness sample buffer filled by detectLight and scored once full; lastScore carries
     * that score into the frame built by selectBestFace.
     */
    public final FaceSampleBuffer frameCollector = new FaceSampleBuffer();
    public final MotionTracker motionTracker = new MotionTracker();

    /**
     * 开始检测
     */
    public void startDetect() {
        // Raises window brightness to 0.8 for capture, provided brightness control is enabled and
        // a window is reachable.
        applyScreenBrightness(0.8F);
        // Light mode needs both a light motion in the list and an aurora view. Example with base
        // thresholds 0.3 and 0.55: light mode sets 0.45 and 0.85, so the face must fill more of
        // the frame. config must already be set by init or setConfigString.
        lightMode = hasLightMotion && auroraView != null;
        if (lightMode) {
            config.setFaceFarThr(defaultFaceFarThr + 0.15F);
            config.setFaceCloseThr(defaultFaceCloseThr + 0.3F);
        } else {
            config.setFaceFarThr(defaultFaceFarThr);
            config.setFaceCloseThr(defaultFaceCloseThr);
        }
        if (resultStatistics != null) {
            resultStatistics.setHasExtra(lightMode);
        }
        // Counters and history are cleared, and resetState(false) unpauses, which lets
        // onPreviewFrame start queuing frames.
        multiFaceFrames = 0;
        detectFinished = false;
        frameHistory.clear();
        resetState(false);
        // A Thread can be started only once and only stopDetect clears detectThread, so
        // startDetect must not be called again without stopDetect in between.
        if (detectThread == null) {
            logDebug(TimeFormatter.getTimestamp() + get(1156082593));
            detectThread = new DetectThread();
        }
        if (frameQueue == null) {
            frameQueue = new LinkedBlockingDeque<>(1);
        }
        if (detectHandler == null) {
            detectHandler = new DetectHandler(Looper.getMainLooper());
        }
        // The running flag is set before start so the loop in run does not exit on its first
        // check.
        detectThread.setRunning(true);
        detectThread.start();
        logDebug(TimeFormatter.getTimestamp() + get(1278943107));
    }

    /**
     * Stops a run: resetState(true) pauses first so no new frames are queued, the running flag
     * ends the loop, and the interrupt wakes a pending 200 ms poll so the thread exits at once.
     */
    public void stopDetect() {
        String errorPrefix = get(1051419599);
        PaFaceLogger.i(get(197333268));
        logDebug(TimeFormatter.getTimestamp() + get(99698828));
        try {
            resetState(true);
            if (detectThread != null) {
                detectThread.setRunning(false);
                if (detectThread.isAlive()) {
                    detectThread.interrupt();
                }
            }
            if (faceDetectWorker != null) {
                faceDetectWorker.release(false);
            }
            // Dropping pending messages and the handler keeps any tip or result still queued from
            // reaching the listener after stop.
            if (detectHandler != null) {
                detectHandler.removeCallbacksAndMessages(null);
                detectHandler = null;
            }
            if (frameQueue != null) {
                frameQueue.clear();
                frameQueue = null;
            }
            //恢复系统屏幕亮度
            applyScreenBrightness(-1.0F);
            resetAuroraView();
        } catch (Exception error) {
            PaFaceLogger.error(get(1979798848), errorPrefix + error.getMessage());
        } finally {
            // The debug log is flushed only when a thread existed, that is, after a run was
            // started.
            if (detectThread != null) {
                flushLog();
            }
            detectFinished = false;
            detectThread = null;
        }
    }

    /**
     * 应用配置
     */
    public void applyConfig(LiveFaceConfig oriConfig) {
        if (oriConfig == null) {
            oriConfig = new LiveFaceConfig.LiveFaceConfigBuilder().build();
        }
        config = oriConfig;
        initCheckers(oriConfig);
        defaultFaceFarThr = config.getFaceFarThr();
        defaultFaceCloseThr = config.getFaceCloseThr();
    }

    /**
     * 手动控制陀螺仪安全开关状态
     */
    public void setGravitySwitch(boolean open) {
        // Only updates the config flag; no gravity listener is started or stopped here.
        config.setGravitySwitch(open);
    }

    /**
     * Wraps the message in table text and goes through appendLog, so it does nothing while debug
     * logging is off; logInfo and logWarn work the same way.
     */
    public void logDebug(String message) {
        appendLog(get(1774219123) + message + get(2096810264));
    }

    /**
     * Sets the native tracking mode from the config, with pyramid enabled; initEngine calls it
     * once, right after the native init.
     */
    public final void applyDetectorConfig() {
        PFaceDetector.FaceConfig faceConfig = new PFaceDetector.FaceConfig();
        faceConfig.trackingMode = ConfigChecker.getTrackingMode(config);
        faceConfig.usePyramid = true;
        PFaceDetector.setConfig(faceConfig);
    }

    public final void appendLog(String message) {
        // Text is kept only while debugging is on and both sinks exist; otherwise messages are
        // dropped.
        if (debugEnabled && logRecorder != null && logBuilder != null) {
            logBuilder.append(message);
        }
    }

    /**
     * Posts to the view's thread and reads the field again inside, because release may null
     * auroraView before the post runs.
     */
    public final void resetAuroraView() {
        if (auroraView != null) {
            auroraView.post(new Runnable() {
                @Override
                public void run() {
                    if (auroraView != null) {
                        auroraView.setAuroraViewColor(0);
                    }
                }
            });
        }
    }

    /**
     * 初始化
     */
    public boolean init(Context context, String key) {
        // A non-empty key switches digestMode, which selectBestFace passes on to buildEncryptedPayload.
        if (key != null && !key.isEmpty()) {
            digestMode = get(1016850019);
        }
        // The config is parsed from the same key. Motions are set only after the engine reports
        // success, so a failed init leaves the earlier motion list in place.
        LiveFaceConfig liveFaceConfig = FaceConfigUtils.parseLiveFaceConfig(key);
        boolean result = initEngine(context, liveFaceConfig);
        if (result) {
            setMotions(liveFaceConfig.getMotions());
        }
        return result;
    }

    /**
     * Saves only when the builder text differs from a fixed table string, then empties the builder
     * so the same text is not saved twice.
     */
    public final void flushLog() {
        if (debugEnabled && logBuilder != null && !logBuilder.toString().equals(get(1300835414))) {
            logRecorder.saveFrame(logRecorder.getCachePath(), logBuilder.toString(), config);
            logBuilder.delete(0, logBuilder.length());
        }
    }

    /**
     * 是否检测完成
     */
    public boolean isDetectFinished() {
        return detectFinished;
    }

    public void logInfo(String message) {
        appendLog(get(290835461) + message + get(457848861));
    }

    public void logWarn(String message) {
        appendLog(get(1093183659) + message + get(895770383));
    }

    /**
     * Every pause change also resets the light sample buffer, so light sampling starts over after
     * any setPaused call.
     */
    public final void setPaused(boolean paused) {
        this.paused.set(paused);
        frameCollector.reset();
    }

    /**
     * 发送提示，750ms 内只发送一次
     */
    public void notifyTip(int eventType) {
        // -1 is the no-agreement result of checkMotionResult and is ignored. Example: tips at 1000
        // ms and 1500 ms send only the first (500 is not over 750); a tip at 1800 ms passes.
        // Dropped tips are not counted in the statistics.
        if (eventType != -1) {
            long time = System.currentTimeMillis();
            if (time - lastTipTime > 750L) {
                if (resultStatistics != null) {
                    resultStatistics.countCode(eventType);
                }
                motionTracker.sendMotionState(eventType);
                lastTipTime = time;
            }
        }
    }

    /**
     * 设置配置
     */
    public void setConfigString(String conf) {
        // Motions are set before applyConfig, so the limit reset in setMotions reaches
        // motionChecker only if an earlier config created it.
        if (conf != null && !conf.isEmpty()) {
            digestMode = get(884108693);
        }
        LiveFaceConfig oriConfig = FaceConfigUtils.parseLiveFaceConfig(conf);
        setMotions(oriConfig.getMotions());
        //更新配置
        applyConfig(oriConfig);
    }

    /**
     * 将触发事件传递到外部
     */
    public void notifyState(int stateCode) {
        // Unlike notifyTip, this is neither throttled nor passed through MotionTracker's replay;
        // it stores the code as currentCode and sends it straight to the handler. With no handler
        // (before startDetect, or after a stop or a terminal code) the code is only counted.
        if (resultStatistics != null) {
            resultStatistics.countCode(stateCode);
        }
        if (detectHandler != null) {
            motionTracker.currentCode = stateCode;
            detectHandler.sendEmptyMessage(stateCode);
        }
    }

    /**
     * Prepares model assets in the context's files dir, sets debug mode, logs the native version
     * and applies the config, then runs the native init unless engineInitialized is already set. A
     * failed native init leaves the flag false, so the next call tries again.
     */
    public boolean initEngine(Context context, LiveFaceConfig config) {
        this.context = context;
        long startTime = System.currentTimeMillis();
        ModelAssetUtils.prepareModels(context);
        String message = get(1240020548) + ConfigChecker.isDebugMode(config) + get(953201838);
        String tag = get(1994509735);
        PaFaceLogger.i(tag, message);
        setDebugMode(this.context.getApplicationContext(), ConfigChecker.isDebugMode(config));
        PaFaceLogger.i(tag, get(1705856133));
        String version = PFaceDetector.nativeGetVersion();
        PaFaceLogger.i(tag, get(575994214) + version);
        logDebug(TimeFormatter.getTimestamp() + get(2057612499) + version);
        applyConfig(config);
        if (!engineInitialized) {
            PFaceDetector.nativeClassInit();
            //初始化算法引擎
            engineInitialized = PFaceDetector.nativeInitialize(
                    this.context.getFilesDir().getAbsolutePath() + get(365635537), 2);
            // Detector config is applied right after the native init, and currentFrame is created
            // here; frame processing depends on both.
            applyDetectorConfig();
            if (currentFrame == null) {
                currentFrame = new PaFaceDetectFrame();
            }
            PaFaceLogger.i(tag, get(884713292) + engineInitialized + get(727212753));
        }
        // Logs whether the engine is ready and how long the whole init took.
        StringBuilder builder = new StringBuilder();
        TextUtil.appendText(builder, get(1996427700));
        logDebug(builder.append(engineInitialized).toString());
        logInfo(get(532475177) + (System.currentTimeMillis() - startTime));
        PaFaceLogger.i(tag, get(2114269740) + (System.currentTimeMillis() - startTime));
        return engineInitialized;
    }

    /**
     * Each checker is created on first use; the motion, head pose and split checkers are otherwise
     * given the new config, while the gravity checker, statistics, progress tracker and time
     * recorder are created once and reused.
     */
    public final void initCheckers(LiveFaceConfig faceConfig) {
        if (motionChecker == null) {
            motionChecker = new DetectionCounter(this, faceConfig);
        } else {
            motionChecker.setFaceConfig(faceConfig);
        }
        //初始化头部位置检测器
        if (headPoseChecker == null) {
            headPoseChecker = new HeadPoseChecker(this, faceConfig);
        } else {
            headPoseChecker.setFaceConfig(faceConfig);
        }
        //初始化陀螺仪
        if (gravityChecker == null) {
            gravityChecker = new GravityChecker(this, faceConfig);
        }
        if (resultStatistics == null) {
            resultStatistics = new ResultStatistics();
        }
        if (progressTracker == null) {
            progressTracker = new ProgressTracker();
        }
        //初始化记录器
        if (timeRecorder == null) {
            timeRecorder = new TimeRecorder(this);
        }
        // The best-frame worker exists only while the config enables it; otherwise the field is
        // nulled and copyBestFrame sends nothing.
        if (ConfigChecker.isBestFrameEnabled(faceConfig)) {
            if (faceDetectWorker == null) {
                faceDetectWorker = new FaceDetectWorker(this, faceConfig);
            }
        } else {
            faceDetectWorker = null;
        }
        if (detectGuard == null) {
            detectGuard = new AntiSplitChecker(this, faceConfig);
        } else {
            detectGuard.setFaceConfig(faceConfig);
        }
        // Gravity listening starts only with the switch on and a context set; initEngine sets the
        // context before applyConfig, but setConfigString before init has none yet.
        if (faceConfig.isGravitySwitch()) {
            if (context != null) {
                gravityChecker.startListening(context);
            }
        }
    }

    /**
     * 释放
     */
    public void release() {
        // Drops the listener first so no callback runs during teardown, stops gravity listening,
        // and destroys the native engine only if it was initialized. Afterwards the checkers used
        // on every frame are null, so init must run again before startDetect.
        if (listener != null) {
            listener = null;
        }
        if (gravityChecker != null) {
            gravityChecker.stopListening();
            gravityChecker = null;
        }
        if (resultStatistics != null) {
            resultStatistics.clear();
            resultStatistics = null;
        }
        progressTracker = null;
        headPoseChecker = null;
        if (engineInitialized) {
            PFaceDetector.nativeDestroy();
        }
        engineInitialized = false;
        auroraView = null;
        context = null;
        activity = null;
        // Motions, history and light-mode flags are cleared, and the base thresholds stay 0 until
        // the next applyConfig.
        motionList.clear();
        frameHistory.clear();
        if (faceDetectWorker != null) {
            faceDetectWorker.release(true);
            faceDetectWorker = null;
        }
        detectGuard = null;
        motionChecker = null;
        silentCheckNeeded = true;
        lightMode = false;
        hasLightMotion = false;
        defaultFaceFarThr = 0.0F;
        defaultFaceCloseThr = 0.0F;
        PaFaceLogger.i(get(1873973321));
    }

    /**
     * 设置动作
     */
    public void setMotions(List<Integer> motions) {
        // Keeps codes 1002 to 1005 as often as given, plus 1006 at most once; any other code is
        // dropped. Example: [1003, 1006, 1006, 1001, 1004] gives [1003, 1006, 1004], count 3 and
        // hasLightMotion true. lightMode is cleared here and recomputed by startDetect.
        motionList.clear();
        silentCheckNeeded = true;
        int count = 0;
        lightMode = false;
        hasLightMotion = false;
        if (motions != null && !motions.isEmpty()) {
            for (Integer integer : motions) {
                if (1002 != integer && 1003 != integer && 1004 != integer && 1005 != integer) {
                    //光照活体只添加一次
                    if (1006 != integer || motionList.contains(1006)) {
                        continue;
                    }
                    motionList.add(integer);
                    hasLightMotion = true;
                } else {
                    motionList.add(integer);
                }
                count++;
            }
        }
        StringBuilder builder = new StringBuilder();
        TextUtil.appendText(builder, get(1951200438));
        String separator = get(1780236758);
        logDebug(builder.append(motionList.size()).append(separator).append(motionList.toString()).toString());
        PaFaceLogger.i(get(1348396466), get(705791209) + motionList.size() + separator + motionList.toString());
        // Statistics and motion limits are told only about the kept motions; count equals the
        // number kept.
        if (resultStatistics != null) {
            resultStatistics.setMotionCodes(motionList);
        }
        if (motionChecker != null) {
            motionChecker.resetLimits(count);
        }
    }

    /**
     * 设置当前Activity，用于调整屏幕亮度
     */
    public void setActivity(Activity activity, boolean adjustBrightness) {
        // The flag decides whether applyScreenBrightness does anything at all, including the -1
        // call made by stopDetect.
        this.activity = activity;
        if (adjustBrightness) {
            this.brightnessEnabled = true;
        } else {
            this.brightnessEnabled = false;
        }
    }

    /**
     * 亮度调整
     */
    public final void applyScreenBrightness(final float brightness) {
        // Needs a window: the set activity is used, else the context if it is an Activity, else
        // nothing happens. runOnUiThread makes the change run on that activity's UI thread
        // whichever thread calls this.
        if (!brightnessEnabled) {
            return;
        }
        Activity current = activity;
        if (current == null && !(context instanceof Activity)) {
            return;
        }
        if (current == null) {
            current = (Activity) context;
        }
        final Activity target = current;
        target.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowHelper.applyBrightness(target, brightness);
            }
        });
    }

    public void setAuroraView(AuroraView auroraView) {
        this.auroraView = auroraView;
    }

    /**
     * Enabling binds the shared FaceDataStore instance and its cache dir; logBuilder is taken from
     * it once and then kept. Disabling only clears the flag, which appendLog and flushLog check.
     */
    public final void setDebugMode(Context context, boolean enabled) {
        this.debugEnabled = enabled;
        if (enabled) {
            logRecorder = FaceDataStore.getInstance();
            logRecorder.initCacheDir(context);
            if (logBuilder == null) {
                logBuilder = logRecorder.getLogBuilder();
            }
        }
    }

    /**
     * 重置状态
     */
    public void resetState(boolean pause) {
        if (headPoseChecker != null) {
            headPoseChecker.resetState();
            motionTracker.reset();
        }
        setPaused(pause);
        if (progressTracker != null) {
            progressTracker.resetProgress(resultStatistics);
        }
        stillDetectPassed = false;
        if (timeRecorder != null) {
            timeRecorder.reset();
        }
        bestFrame = null;
        mouthFrame = null;
        blinkFrame = null;
        headShakeFrame = null;
        nodFrame = null;
        if (motionChecker != null) {
            motionChecker.reset();
        }
        currentMotion = 0;
        motionFrameCount = 0;
        lastTrackingId = -1;
        trackingLostCount = 0;
    }

    /**
     * 帧预览数据
     */
    public void onPreviewFrame(int tag, byte[] data, int cameraMode, int cameraOri, int width, int height) {
        // Called for each camera frame on the caller's thread. Frames are dropped while paused or
        // before startDetect creates the queue, and also when one frame is already waiting, since
        // the queue holds one.
        previewHeight = height;
        previewWidth = width;
        previewOrientation = cameraOri;
        PreviewFrame frame = PreviewFrame.obtain(tag, data, cameraMode, cameraOri, width, height);
        if (frameQueue != null && !paused.get()) {
            frameQueue.offer(frame);
        }
    }

    public void setListener(OnPaFaceDetectorListener listener) {
        this.listener = listener;
    }

    /**
     * 连续多帧状态一致时返回该状态，否则返回 -1
     */
    public int checkMotionResult(int motionType) {
        // Example: after states 2015, 2015, 2015, 2015, 2015 it returns 2015 and stores it as
        // currentCode; if any of the last five differ it returns -1, which notifyTip ignores.
        int result = motionTracker.recordMotion(motionType);
        if (result != -1) {
            motionTracker.currentCode = result;
        }
        return result;
    }

    /**
     * 整合状态，检测当前帧状态，动作是否更改为对应状态
     */
    public class MotionTracker {
        /**
         * currentCode is the last agreed state and goes out as arg1 with each face info message;
         * lastState and previousState are the two latest codes in the replay band passed to
         * sendMotionState.
         */
        public int currentCode;
        public int lastState;
        public int previousState;
        /**
         * Counts calls in the replay band; previousState starts following lastState from the
         * second such call on.
         */
        public int sendCount = 0;
        /**
         * Sliding window of at most five recent per-frame states.
         */
        public final List<Integer> recentMotions = new ArrayList<>();

        public MotionTracker() {
        }

        /**
         * Leaves the window empty, so five new frames are needed before recordMotion can agree
         * again, and sets both replay states to 0.
         */
        public void reset() {
            if (recentMotions != null) {
                recentMotions.clear();
                fillMotionList(2001);
            }
            lastState = 0;
            previousState = 0;
        }

        /**
         * Drops the oldest entry once five are held, so the window always ends with the newest
         * state; entries are compared with equals, so codes match by value.
         */
        public int recordMotion(int motionType) {
            if (recentMotions.size() == 5) {
                recentMotions.remove(0);
            }
            String tag = get(215372559);
            PaFaceLogger.error(tag, get(1026985989) + motionType);
            recentMotions.add(motionType);
            PaFaceLogger.error(tag, get(1952786415) + recentMotions.size());
            if (recentMotions.size() == 5) {
                for (int i = 0; i < 4; i++) {
                    if (!recentMotions.get(i).equals(recentMotions.get(i + 1))) {
                        return -1;
                    }
                }
                return recentMotions.get(4);
            }
            return -1;
        }

        /**
         * Sent after every processed frame; the handler turns message 6 into onDetectFaceInfo with
         * arg1 as the agreed state and arg2 as the motion being checked.
         */
        public void sendFrameMessage(PreviewFrame frame) {
            if (detectHandler != null) {
                frameTag = frame.getTag();
                Message msg = Message.obtain();
                msg.what = 6;
                msg.arg1 = currentCode;
                msg.arg2 = detectingMotion;
                detectHandler.sendMessage(msg);
            }
        }

        /**
         * 发送状态，状态码为 2001 时补发之前的状态
         */
        public void sendMotionState(int motionState) {
            if (detectHandler != null) {
                // The condition admits 1000 and 2000 through 3000; any other code, such as motion
                // codes 1001-1999 or 5, is sent unchanged with no replay tracking.
                if (motionState >= 1000 && (motionState <= 1000 || motionState >= 2000) && motionState <= 3000) {
                    // A 2001 first resends the last tracked code, then the one before it. Example
                    // with both at 2001: tip 2015 is sent; the next 2001 resends 2015 from
                    // lastState, the next resends 2015 from previousState, and only the third 2001
                    // goes out as 2001.
                    if (motionState == 2001 && lastState != 2001) {
                        detectHandler.sendEmptyMessage(lastState);
                    } else if (motionState == 2001 && previousState != 2001) {
                        detectHandler.sendEmptyMessage(previousState);
                    } else {
                        detectHandler.sendEmptyMessage(motionState);
                    }
                    if (++sendCount > 1) {
                        previousState = lastState;
                    }
                    lastState = motionState;
                    return;
                }
                detectHandler.sendEmptyMessage(motionState);
            }
        }

        /**
         * 用同一状态填满记录
         */
        public void fillMotionList(int code) {
            if (recentMotions != null) {
                int size = recentMotions.size();
                recentMotions.clear();
                for (int i = 0; i < size; i++) {
                    recentMotions.add(code);
                }
            }
        }
    }

    /**
     * 处理回调
     */
    public final class DetectHandler extends Handler {

        public DetectHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the main looper and drops everything while no listener is set. Range tests are
         * strict, so 1000, 2000, 3000 and 4000 reach no callback, and within 4001-4999 only 4001
         * acts.
         */
        @Override
        public void handleMessage(Message msg) {
            if (listener == null) {
                return;
            }
            int code = msg.what;
            // Motion codes give a motion tip plus the current progress, 0 when there is no
            // tracker.
            if (code > 1000 && code < 2000) {
                listener.onDetectMotionTips(code);
                listener.onDetectProgress(code, progressTracker != null ? progressTracker.getProgress() : 0.0F);
                return;
            }
            if (code > 2000 && code < 3000) {
                listener.onDetectTips(code);
                listener.onDetectTips(code, currentFrame);
                return;
            }
            // 3001-3999 end the run: the loop is told to stop and the handler is nulled before the
            // listener is called, so no later message is delivered; the frame history goes along
            // with the error.
            if (code > 3000 && code < 4000) {
                if (detectThread != null) {
                    detectThread.setRunning(false);
                }
                if (detectHandler != null) {
                    detectHandler.removeCallbacksAndMessages(null);
                    detectHandler = null;
                }
                listener.onInterruptError(code);
                listener.onInterruptError(code, frameHistory);
                return;
            }
            if (code > 4000 && code < 5000) {
                // 4001 is the final result. Each entry of the frame array may be null when its
                // motion was not run, since resetState nulls them all at start.
                if (code == 4001) {
                    if (detectThread != null) {
                        detectThread.setRunning(false);
                    }
                    PaFaceDetectFrame[] detectFrames = {
                            bestFrame, mouthFrame, blinkFrame, headShakeFrame, nodFrame
                    };
                    if (detectHandler != null) {
                        detectHandler.removeCallbacksAndMessages(null);
                        detectHandler = null;
                    }
                    listener.onDetectProgress(code, progressTracker != null ? progressTracker.getProgress() : 1.0F);
                    listener.onDetectComplete(code, detectFrames);
                    if (resultStatistics != null) {
                        resultStatistics.clear();
                    }
                }
            } else if (code == 6) {
                // Message 6 carries the agreed state and the motion being checked; message 5
                // reports the motion just finished.
                listener.onDetectFaceInfo(frameTag, currentFrame, msg.arg1, msg.arg2);
            } else if (code == 5) {
                listener.onDetectMotionDone(lastDoneMotion);
            }
        }
    }

    /**
     * 处理检测
     */
    public final class DetectThread extends Thread {
        /**
         * Five reusable result slots for the native detector, created by the first extractFaces
         * and dropped when run ends.
         */
        public PFaceDetector.AceFaceInfo[] faceInfos;
        /**
         * Volatile because stopDetect and the handler change it from other threads while run reads
         * it.
         */
        public volatile boolean running = true;

        public DetectThread() {
        }

        public final void setRunning(boolean alive) {
            running = alive;
        }

        /**
         * 光照活体检测
         */
        public final boolean detectLight(PreviewFrame previewFrame) {
            // Each light frame must pass gravity, face count and quality, closed mouth, tracking
            // and the extra eye checks before it is sampled. A face count or quality failure also
            // resets the aurora color, sets progress to 0.5 and calls setPaused(false), which
            // discards the samples taken so far.
            timeRecorder.markFrameStart();
            detectingMotion = 1006;
            logDebug(TimeFormatter.getTimestamp() + get(483371325));
            PaFaceLogger.error(get(610724512));
            //陀螺仪激活角度校验
            if (gravityChecker.isGravityOutOfRange()) {
                return false;
            }
            PFaceDetector.AceFaceInfo[] faceInfo = extractFaces(previewFrame);
            String tag = get(1920092035);
            if (!checkFaceNumber(tag)) {
                resetAuroraView();
                updateProgress(1006, 0.5F);
                setPaused(false);
                return false;
            }
            if (!checkFaceQuality(faceInfo, tag)) {
                resetAuroraView();
                updateProgress(1006, 0.5F);
                setPaused(false);
                return false;
            }
            refreshPose();
            // The open-mouth tip goes to notifyTip directly, so it skips the five-frame agreement
            // and only the 750 ms throttle applies.
            if (headPoseChecker.getPoseValues()[3] > ConfigChecker.getMouthOpenThr(config)) {
                notifyTip(2016);
                PaFaceLogger.error(get(1720663595), get(977143136));
                logWarn(get(1397938149) + TimeFormatter.getTimestamp() + get(1710289599));
                return false;
            }
            if (!checkTracking(tag)) {
                return false;
            }
            copyBestFrame();
            // A true result skips this frame without counting it as a sample.
            if (isLightFrameRejected()) {
                return false;
            }
            updateProgress(1006, -1.0F);
            checkMotionResult(2001);
            postState(1006);
            //光照样本未采集满时继续采集
            if (frameQueue != null && !frameCollector.isFull()) {
                // paused is set directly rather than through setPaused so the samples already
                // taken survive; while a sample is added the queue is emptied and closed, so the
                // next sample comes from a frame arriving afterwards.
                paused.set(true);
                frameQueue.clear();
                frameCollector.addFrame(previewFrame, faceInfo[0], auroraView);
                paused.set(false);
                return false;
            }
            resetAuroraView();
            long start = System.currentTimeMillis();
            // Scoring runs once the buffer is full; the score is kept in lastScore for the frame
            // selectBestFace builds.
            float score = frameCollector.computeScore(previewFrame, context);
            frameCollector.lastScore = score;
            long cost = System.currentTimeMillis() - start;
            logInfo(get(1343982073) + cost);
            PaFaceLogger.i(get(814208755) + cost);
            // The score must be strictly above the light threshold. A score of exactly -100
            // reports 3006 and any other failure 3002; detection pauses, and the handler then ends
            // the run.
            if (score > config.getLightLivingThr()) {
                lastDoneMotion = 1006;
                postState(5);
                timeRecorder.reportFrameTime();
                logDebug(TimeFormatter.getTimestamp() + get(227576187) + score);
                TextUtil.appendValue(new StringBuilder(get(5934611)), score);
                return true;
            }
            int code = score == -100.0F ? 3006 : 3002;
            notifyState(code);
            logDebug(TimeFormatter.getTimestamp() + get(1385619943) + score);
            TextUtil.appendValue(new StringBuilder(get(1868181454)), score);
            setPaused(true);
            return false;
        }

        /**
         * 眨眼活体检测
         */
        public final boolean detectBlink(PreviewFrame previewFrame) {
            // Gate order: gravity, face count, size, center, stability, yaw. The blink tip is
            // posted only after these, and the blink itself, center again, bounds, occlusion and
            // tracking must all pass on the completing frame.
            String tag = get(469879875);
            timeRecorder.markEyeStart();
            detectingMotion = 1003;
            logDebug(TimeFormatter.getTimestamp() + get(1845419766));
            PaFaceLogger.error(get(1617636574));
            //陀螺仪激活角度校验
            if (gravityChecker.isGravityOutOfRange()) {
                return false;
            }
            PFaceDetector.AceFaceInfo[] faceInfo = extractFaces(previewFrame);
            String blinkTag = get(788628522);
            //检查检测数
            if (!checkFaceNumber(blinkTag)) {
                headPoseChecker.resetState();
                return false;
            }
            if (!checkMotionFaceSize(blinkTag)) {
                return false;
            }
            if (!checkMotionFaceCenter(faceInfo, blinkTag)) {
                return false;
            }
            refreshPose();
            if (!checkMotionStable(headPoseChecker.getPoseValues(), blinkTag)) {
                return false;
            }
            // A true result from checkYaw rejects the frame.
            if (headPoseChecker.checkYaw(blinkTag)) {
                return false;
            }
            checkMotionResult(2001);
            headPoseChecker.updatePose();
            if (motionTipEnabled) {
                postState(1003);
            }
            if (!checkBlink(blinkTag)) {
                return false;
            }
            // Center is checked again after the action because the face may move while blinking.
            if (!checkMotionFaceCenter(faceInfo, blinkTag)) {
                return false;
            }
            if (!checkFaceInBounds(faceInfo)) {
                return false;
            }
            if (isOccluded()) {
                return false;
            }
            if (!checkTracking(blinkTag)) {
                return false;
            }
            copyBestFrame();
            // If clone throws, blinkFrame keeps the empty frame assigned just above, not null.
            blinkFrame = new PaFaceDetectFrame();
            try {
                blinkFrame = (PaFaceDetectFrame) currentFrame.clone();
            } catch (CloneNotSupportedException e) {
                PaFaceLogger.error(tag, get(582174803) + e.getMessage());
            }
            // On completion the pose state and stable count are reset so the next motion starts
            // clean; message 5 reports lastDoneMotion to the listener.
            lastDoneMotion = 1003;
            postState(5);
            updateProgress(1003, -1.0F);
            headPoseChecker.resetState();
            motionFrameCount = 0;
            timeRecorder.reportEyeTime();
            logDebug(TimeFormatter.getTimestamp() + get(1840445351));
            PaFaceLogger.error(tag, get(2139086836));
            return true;
        }

        public final boolean detectHeadShake(PreviewFrame previewFrame) {
            // Works in two phases: once pose value 0 comes within the center threshold of 0.5,
            // faceRightFlag is set and the x and y position ranges are measured; a range above the
            // shake threshold sets faceUpFlag. The shake then completes on a frame where
            // isPoseAligned holds and the final gates pass.
            timeRecorder.markShakeStart();
            detectingMotion = 1004;
            logDebug(TimeFormatter.getTimestamp() + get(1862782217));
            PaFaceLogger.error(get(456022774));
            //陀螺仪激活角度校验
            if (gravityChecker.isGravityOutOfRange()) {
                return false;
            }
            PFaceDetector.AceFaceInfo[] faceInfo = extractFaces(previewFrame);
            String tag = get(370571180);
            //检查检测数
            if (!checkFaceNumber(tag)) {
                headPoseChecker.resetState();
                return false;
            }
            if (!checkMotionFaceSize(tag)) {
                return false;
            }
            if (!checkMotionFaceCenter(faceInfo, get(734610863))) {
                return false;
            }
            refreshPose();
            if (!checkMotionStable(headPoseChecker.getPoseValues(), tag)) {
                return false;
            }
            headPoseChecker.updatePose();
            // Before faceUpFlag the shake tip is posted; afterwards 2022 is posted, and postState
            // fills the tip window with 2022 so that tip agrees at once.
            if (!headPoseChecker.faceUpFlag) {
                checkMotionResult(2001);
                postState(1004);
            } else {
                checkMotionResult(2022);
                postState(2022);
            }
            // Example: pose value 0.56 with a center threshold of 0.1 gives |0.06| < 0.1, so the
            // face counts as centered.
            if (Math.abs(headPoseChecker.getPoseValues()[0] - 0.5) < ConfigChecker.getPoseCenterThr(config)) {
                headPoseChecker.faceRightFlag = true;
                logDebug(TimeFormatter.getTimestamp() + get(775834565));
            }
            boolean centered = headPoseChecker.faceRightFlag;
            String logTag = get(749025458);
            // Until centered, the pose and position histories are cleared each frame, so any
            // measured range covers only movement after centering.
            if (!centered) {
                logDebug(TimeFormatter.getTimestamp() + get(1097477748));
                headPoseChecker.poseHistory.clear();
                headPoseChecker.xPositions.clear();
                headPoseChecker.yPositions.clear();
            } else {
                // Example: x positions from 0.40 to 0.62 give rangeX 0.22; with a shake threshold
                // of 0.2 the phase completes. The y range counts only while faceUpFlag is still
                // false.
                float rangeX = FloatMathUtils.max(headPoseChecker.xPositions) - FloatMathUtils.min(headPoseChecker.xPositions);
                float rangeY = FloatMathUtils.max(headPoseChecker.yPositions) - FloatMathUtils.min(headPoseChecker.yPositions);
                logDebug(TimeFormatter.getTimestamp() + get(120992237) + rangeX + get(223310236) + rangeY);
                if (rangeX > ConfigChecker.getShakeThr(config) ||
                        (rangeY > ConfigChecker.getShakeThr(config) && !headPoseChecker.faceUpFlag)) {
                    headPoseChecker.onPhaseComplete();
                    logDebug(TimeFormatter.getTimestamp() + get(1819918567));
                    PaFaceLogger.i(logTag, get(987136366));
                    headPoseChecker.faceUpFlag = true;
                }
            }
            if (headPoseChecker.faceUpFlag && headPoseChecker.isPoseAligned()) {
                if (!checkMotionFaceCenter(faceInfo, tag)) {
                    return false;
                }
                if (!checkFaceInBounds(faceInfo)) {
                    return false;
                }
                if (isOccluded()) {
                    return false;
                }
                if (!checkTracking(tag)) {
                    return false;
                }
                copyBestFrame();
                // headShakeFrame is captured only when the face is centered at completion. Otherwise
                // the motion still completes and headShakeFrame keeps whatever value it had, null
                // after resetState.
                if (Math.abs(headPoseChecker.getPoseValues()[0] - 0.5) < ConfigChecker.getPoseCenterThr(config)) {
                    headShakeFrame = new PaFaceDetectFrame();
                    //缓存最佳为正脸的BestFrame
                    try {
                        headShakeFrame = (PaFaceDetectFrame) currentFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        logWarn(get(776629866) + e.getMessage());
                    }
                    if (headShakeFrame == null) {
                        return false;
                    }
                }
                headPoseChecker.resetState();
                lastDoneMotion = 1004;
                postState(5);
                updateProgress(1004, -1.0F);
                motionFrameCount = 0;
                timeRecorder.reportShakeTime();
                logDebug(TimeFormatter.getTimestamp() + get(550635868));
                PaFaceLogger.error(get(2104397195));
                return true;
            }
            PaFaceLogger.error(logTag, get(1797228268));
            return false;
        }

        public final boolean detectMouth(PreviewFrame previewFrame) {
            // Shares the pose timer with detectNod. The gate order matches detectBlink without the
            // yaw check, and checkMouthAction decides when the mouth has gone closed, open,
            // closed.
            timeRecorder.markPoseStart();
            detectingMotion = 1002;
            logDebug(TimeFormatter.getTimestamp() + get(1529400176));
            PaFaceLogger.error(get(416437047));
            //陀螺仪or重力角度检查
            if (gravityChecker.isGravityOutOfRange()) {
                return false;
            }
            PFaceDetector.AceFaceInfo[] faceInfo = extractFaces(previewFrame);
            String tag = get(1346172630);
            //检查检测数
            if (!checkFaceNumber(tag)) {
                headPoseChecker.resetState();
                return false;
            }
            if (!checkMotionFaceSize(tag)) {
                return false;
            }
            if (!checkMotionFaceCenter(faceInfo, tag)) {
                return false;
            }
            refreshPose();
            if (!checkMotionStable(headPoseChecker.getPoseValues(), tag)) {
                return false;
            }
            checkMotionResult(2001);
            headPoseChecker.updatePose();
            if (motionTipEnabled) {
                postState(1002);
            }
            if (!checkMouthAction(tag)) {
                return false;
            }
            if (!checkMotionFaceCenter(faceInfo, tag)) {
                return false;
            }
            if (!checkFaceInBounds(faceInfo)) {
                return false;
            }
            if (isOccluded()) {
                return false;
            }
            if (!checkTracking(tag)) {
                return false;
            }
            copyBestFrame();
            // If clone throws, mouthFrame keeps the empty frame assigned just above.
            mouthFrame = new PaFaceDetectFrame();
            try {
                mouthFrame = (PaFaceDetectFrame) currentFrame.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            lastDoneMotion = 1002;
            postState(5);
            updateProgress(1002, -1.0F);
            headPoseChecker.resetState();
            motionFrameCount = 0;
            timeRecorder.reportPoseTime();
            logDebug(TimeFormatter.getTimestamp() + get(1098107349));
            PaFaceLogger.error(get(189580700), get(238450606));
            return true;
        }

        /**
         * 点头活体检测
         */
        public final boolean detectNod(PreviewFrame previewFrame) {
            // Frames with roll out of range or with occlusion (which also resets the pose state)
            // are rejected before the stability window. Then, as with the shake, a centered phase
            // and a movement phase lead to a final check on a front-facing frame.
            timeRecorder.markPoseStart();
            detectingMotion = 1005;
            logDebug(TimeFormatter.getTimestamp() + get(77127761));
            PaFaceLogger.error(get(1415070336));
            //陀螺仪激活角度校验
            if (gravityChecker.isGravityOutOfRange()) {
                return false;
            }
            PFaceDetector.AceFaceInfo[] faceInfo = extractFaces(previewFrame);
            String tag = get(1134421092);
            //检查检测数
            if (!checkFaceNumber(tag)) {
                headPoseChecker.resetState();
                return false;
            }
            if (!checkMotionFaceSize(tag)) {
                return false;
            }
            if (!checkMotionFaceCenter(faceInfo, tag)) {
                return false;
            }
            refreshPose();
            if (headPoseChecker.checkRoll(tag)) {
                return false;
            }
            if (isOccluded()) {
                headPoseChecker.resetState();
                return false;
            }
            if (!checkMotionStable(headPoseChecker.getPoseValues(), tag)) {
                return false;
            }
            headPoseChecker.updatePose();
            if (!headPoseChecker.faceDownFlag) {
                checkMotionResult(2001);
                postState(1005);
            } else {
                checkMotionResult(2022);
                postState(2022);
            }
            // Pose value 2 within the head center threshold of 0.5 sets noseFlag, which starts
            // measuring.
            if (Math.abs(headPoseChecker.getPoseValues()[2] - 0.5) < ConfigChecker.getHeadCenterThr(config)) {
                headPoseChecker.noseFlag = true;
                StringBuilder builder = new StringBuilder();
                TextUtil.appendText(builder, get(1662100853));
                logDebug(builder.append(headPoseChecker.getPoseValues()[2]).toString());
            }
            boolean centered = headPoseChecker.noseFlag;
            String logTag = get(1275327823);
            // Until centered, both histories are cleared each frame.
            if (!centered) {
                logDebug(TimeFormatter.getTimestamp() + get(1523205190));
                headPoseChecker.mouthHistory.clear();
                headPoseChecker.distanceHistory.clear();
            } else {
                float[] data = currentFrame.landmarkPosition;
                // The distance between the landmark coordinates at indices 213/214 and 219/220 is
                // added to distanceHistory on each centered frame; mouthHistory is read here but
                // not filled in this method.
                float yDiff = FloatMathUtils.distance(data[213], data[214], data[219], data[220]);
                headPoseChecker.distanceHistory.add(yDiff);
                float range = FloatMathUtils.max(headPoseChecker.mouthHistory) - FloatMathUtils.min(headPoseChecker.mouthHistory);
                StringBuilder builder = new StringBuilder();
                TextUtil.appendText(builder, get(1961680747));
                logDebug(builder.append(headPoseChecker.getPoseValues()[2]).append(get(455296354)).append(range).toString());
                PaFaceLogger.i(logTag);
                // When the mouthHistory range passes the nod threshold, the relative spread of
                // distanceHistory must also reach the ratio threshold. Example: distances from 40
                // to 50 give (50 - 40) / 50 = 0.2; with a ratio threshold of 0.15 faceDownFlag is
                // set, with 0.25 the frame is rejected.
                if (range > ConfigChecker.getNodDiffThr(config)) {
                    float max = FloatMathUtils.max(headPoseChecker.distanceHistory);
                    float relativeRange = (max - FloatMathUtils.min(headPoseChecker.distanceHistory)) / max;
                    String prefix = get(149426781);
                    StringBuilder distanceBuilder = new StringBuilder();
                    TextUtil.appendText(distanceBuilder, prefix);
                    distanceBuilder.append(headPoseChecker.distanceHistory.get(headPoseChecker.distanceHistory.size() - 1));
                    String separator = get(637544080);
                    logDebug(distanceBuilder.append(separator).append(relativeRange).toString());
                    PaFaceLogger.i(logTag, prefix + headPoseChecker.distanceHistory.get(headPoseChecker.distanceHistory.size() - 1) + separator + relativeRange);
                    if (relativeRange < ConfigChecker.getNodRatioThr(config)) {
                        return false;
                    }
                    if (!headPoseChecker.faceDownFlag) {
                        headPoseChecker.faceDownFlag = true;
                        logDebug(TimeFormatter.getTimestamp() + get(1291206138));
                        headPoseChecker.onPhaseComplete();
                    }
                }
            }
            // Completion needs faceDownFlag and a front-facing angle, then center, bounds,
            // occlusion and tracking again.
            if (headPoseChecker.faceDownFlag && headPoseChecker.checkFrontAngle()) {
                if (!checkMotionFaceCenter(faceInfo, tag)) {
                    return false;
                }
                if (!checkFaceInBounds(faceInfo)) {
                    return false;
                }
                if (isOccluded()) {
                    return false;
                }
                if (!checkTracking(tag)) {
                    return false;
                }
                copyBestFrame();
                // nodFrame is captured only when pose value 2 is centered at completion, as with
                // headShakeFrame.
                if (Math.abs(headPoseChecker.getPoseValues()[2] - 0.5) < ConfigChecker.getHeadCenterThr(config)) {
                    nodFrame = new PaFaceDetectFrame();
                    //缓存最佳为正脸的BestFrame
                    try {
                        nodFrame = (PaFaceDetectFrame) currentFrame.clone();
                    } catch (CloneNotSupportedException e) {
                        PaFaceLogger.error(logTag, get(116737308) + e.getMessage());
                    }
                    if (nodFrame == null) {
                        return false;
                    }
                }
                headPoseChecker.resetState();
                lastDoneMotion = 1005;
                postState(5);
                updateProgress(1005, -1.0F);
                motionFrameCount = 0;
                timeRecorder.reportPoseTime();
                logDebug(TimeFormatter.getTimestamp() + get(1324648506));
                PaFaceLogger.error(logTag, get(1278406753));
                return true;
            }
            PaFaceLogger.error(logTag, get(1654280317));
            return false;
        }

        /**
         * 静默活体检测
         */
        public final boolean detectStill(PreviewFrame previewFrame) {
            // Gates in order: gravity, face count, size, center, bounds, brightness, blur, head
            // pose, occlusion, closed mouth, open eyes, tracking. syncPose(false) refreshes pose
            // values without touching yaw, roll and pitch, which checkHeadPose has just set from
            // the native pose.
            detectingMotion = 1001;
            PaFaceLogger.i(get(423916312));
            logDebug(TimeFormatter.getTimestamp() + get(2003665371));
            //陀螺仪or重力角度检查
            if (gravityChecker.isGravityOutOfRange()) {
                return false;
            }
            PFaceDetector.AceFaceInfo[] faceInfo = extractFaces(previewFrame);
            String tag = get(938713161);
            //检查检测数
            if (!checkFaceNumber(tag)) {
                return false;
            }
            if (!checkFaceQuality(faceInfo, tag)) {
                return false;
            }
            if (!checkHeadPose()) {
                return false;
            }
            if (isOccluded()) {
                return false;
            }
            syncPose(false);
            float mouthValue = headPoseChecker.getPoseValues()[3];
            float threshold = ConfigChecker.getMouthOpenThr(config);
            String logTag = get(1097362135);
            // Here the open-mouth tip goes through the five-frame filter, unlike in detectLight.
            if (mouthValue > threshold) {
                int code = checkMotionResult(2016);
                notifyTip(code);
                PaFaceLogger.error(logTag, get(124366401));
                logWarn(get(1267848568) + TimeFormatter.getTimestamp() + get(556675798));
                return false;
            }
            if (isEyesClosed()) {
                return false;
            }
            copyBestFrame();
            if (!checkTracking(tag)) {
                return false;
            }
            // 2001 is posted only when five frames agree; a -1 result still reaches the handler
            // and matches no branch.
            postState(checkMotionResult(2001));
            // A true countFrame means more still frames are wanted: progress advances and the
            // method returns false. Without a motionChecker the still check passes on its first
            // good frame.
            if (motionChecker != null && motionChecker.countFrame()) {
                updateProgress(1001, -1.0F);
                postState(1001);
                return false;
            }
            updateProgress(1001, 1.0F);
            logDebug(TimeFormatter.getTimestamp() + get(329601957));
            lastDoneMotion = 1001;
            postState(5);
            headPoseChecker.resetState();
            PaFaceLogger.i(logTag, get(506143318));
            return true;
        }

        /**
         * 按动作顺序处理每一帧
         */
        public final void processFrame(PreviewFrame previewFrame) {
            // Until the still check passes every frame goes to detectStill; motionFinished is set
            // true so the first motion is taken on the frame after it passes.
            if (!stillDetectPassed) {
                timeRecorder.markTotalStart();
                stillDetectPassed = detectStill(previewFrame);
                motionFinished = true;
                return;
            }
            // A new motion is taken only after the previous one finished; remove(0) consumes the
            // list.
            if (motionFinished && !motionList.isEmpty()) {
                currentMotion = motionList.remove(0);
                motionFinished = false;
            }
            if (currentMotion == 1004) {
                motionFinished = detectHeadShake(previewFrame);
            } else if (currentMotion == 1003) {
                motionFinished = detectBlink(previewFrame);
            } else if (currentMotion == 1002) {
                motionFinished = detectMouth(previewFrame);
            } else if (currentMotion == 1005) {
                motionFinished = detectNod(previewFrame);
            } else if (currentMotion == 1006) {
                // The light motion runs only in light mode, which also turns off the final silent
                // check; without light mode 1006 counts as done at once.
                if (lightMode) {
                    silentCheckNeeded = false;
                    motionFinished = detectLight(previewFrame);
                } else {
                    motionFinished = true;
                }
            }
            String state = get(1545590582) + currentMotion + get(343785065)
                    + motionList.toString() + get(1955467477) + motionFinished;
            String tag = get(770918136);
            PaFaceLogger.i(tag, state);
            // All motions done: the finishing step runs on this same frame.
            if (motionFinished && motionList.isEmpty()) {
                currentMotion = 0;
                // Detection finishes only when detectGuard.detectAntiSplit returns false. Otherwise the same
                // finishing step is tried again on later frames.
                if (!detectGuard.detectAntiSplit(null)) {
                    // A random number from 100 to 998 (nextInt(899) gives 0 to 898) is joined with
                    // the statistics text to form the key used for selection and for the digest.
                    int random = new Random().nextInt(899) + 100;
                    String summary = resultStatistics != null ? resultStatistics.getStatusText() : get(970390620);
                    String selectKey = random + get(1207664830) + summary;
                    bestFrame = selectBestFace(previewFrame, selectKey);
                    StringBuilder builder = new StringBuilder();
                    TextUtil.appendText(builder, get(121854117));
                    logDebug(builder.append(motionChecker.getTotal()).toString());
                    // Silent liveness rescans the chosen image: it is decoded to a bitmap, the
                    // native detector runs on it into five fresh slots, then the native live score
                    // is read.
                    if (silentCheckNeeded) {
                        long start = System.currentTimeMillis();
                        Bitmap bitmap = BitmapUtils.decodeBitmap(bestFrame.imageFrame);
                        PFaceDetector.AceFaceInfo[] infos = new PFaceDetector.AceFaceInfo[5];
                        for (int i = 0; i < 5; i++) {
                            PFaceDetector.AceFaceInfo info = new PFaceDetector.AceFaceInfo();
                            infos[i] = info;
                            info.landmarkposition = new float[318];
                            info.landmarkscores = new float[106];
                        }
                        int faceCount = PFaceDetector.mFjZXNCeUJpdG1hcA(bitmap, infos);
                        PaFaceLogger.i(get(2089807906) + faceCount);
                        long detectEnd = System.currentTimeMillis();
                        float liveScore = PFaceDetector.mF0aXZlTGl2ZQNew2();
                        long liveEnd = System.currentTimeMillis();
                        bestFrame.liveScore = liveScore;
                        long detectCost = detectEnd - start;
                        long liveCost = liveEnd - detectEnd;
                        logInfo(get(321898985) + liveCost);
                        logInfo(get(1726036740) + detectCost);
                        logDebug(TimeFormatter.getTimestamp() + get(2048571846));
                        PaFaceLogger.i(tag, get(1222491616) + detectCost + get(1167210334) + liveCost);
                        // The score must be strictly greater than the threshold, so NaN fails too.
                        // On failure the first history entry gets the best image, 3001 ends the
                        // run, and the state is reset with pause.
                        if (!(liveScore > config.getSilentLivingThr())) {
                            logWarn(get(1315307994) + liveScore);
                            PaFaceLogger.error(get(268446401) + liveScore);
                            if (!frameHistory.isEmpty() && frameHistory.get(0) != null) {
                                frameHistory.get(0).imageFrame = bestFrame.imageFrame;
                                frameHistory.get(0).imageBase64 = bestFrame.imageBase64;
                            }
                            notifyState(3001);
                            resetState(true);
                            return;
                        }
                        String prefix = get(653016254);
                        logDebug(TimeFormatter.getTimestamp() + prefix + liveScore);
                        PaFaceLogger.i(tag, prefix + liveScore);
                    }
                    // Success: pausing and emptying the queue stop further frames, then the run is
                    // marked finished, progress is set to full and 4001 is posted, which the
                    // handler turns into onDetectComplete.
                    paused.set(true);
                    frameQueue.clear();
                    detectFinished = true;
                    updateProgress(4001, 1.0F);
                    timeRecorder.reportTotalTime();
                    postState(4001);
                }
            }
        }

        /**
         * 提取核心引擎下信息
         */
        public final PFaceDetector.AceFaceInfo[] extractFaces(PreviewFrame previewFrame) {
            //计算核心算法耗时
            long start = System.currentTimeMillis();
            // Slots are allocated once and emptied with setEmpty on later frames, so the native
            // call always writes into cleared results.
            if (faceInfos == null) {
                faceInfos = new PFaceDetector.AceFaceInfo[5];
            }
            int count = faceInfos.length;
            for (int i = 0; i < count; i++) {
                if (faceInfos[i] == null) {
                    faceInfos[i] = new PFaceDetector.AceFaceInfo();
                    faceInfos[i].landmarkposition = new float[318];
                    faceInfos[i].landmarkscores = new float[106];
                } else {
                    faceInfos[i].setEmpty();
                }
            }
            // The camera mode and orientation are turned into the code used by both the native
            // detector and the frame record.
            int cameraOri = ModelAssetUtils.toOrientationCode(previewFrame.getCameraMode(), previewFrame.getCameraOri());
            //核心算法检测之前耗时
            long engineStart = System.currentTimeMillis();
            // The native call fills the slots and returns a result code that is only logged;
            // faceNum in slot 0 is the face count that the checks use.
            int result = PFaceDetector.RGV0ZWN0RmFjZXMKs(previewFrame.getData(), cameraOri, previewFrame.getWidth(), previewFrame.getHeight(), faceInfos);
            long detectCost = System.currentTimeMillis() - engineStart;
            String separator = get(1037651428);
            logDebug(TimeFormatter.getTimestamp() + get(369195725) + result + separator + faceInfos[0].faceNum);
            PaFaceLogger.i(get(1147828375), get(820576726) + result + separator + faceInfos[0].faceNum);
            // Only slot 0 is copied into currentFrame; checkFaceNumber reads the other slots for
            // extra faces.
            currentFrame.frameWidth = previewFrame.getWidth();
            currentFrame.frameHeight = previewFrame.getHeight();
            currentFrame.frameOri = cameraOri;
            currentFrame.faceNum = faceInfos[0].faceNum;
            currentFrame.rectX = faceInfos[0].left;
            currentFrame.rectY = faceInfos[0].top;
            currentFrame.rectW = faceInfos[0].right - faceInfos[0].left;
            currentFrame.rectH = faceInfos[0].bottom - faceInfos[0].top;
            currentFrame.landmarkPosition = faceInfos[0].landmarkposition;
            currentFrame.landmarkScore = faceInfos[0].landmarkscore;
            currentFrame.trackingId = faceInfos[0].ID;
            currentFrame.frame = previewFrame.getData();
            try {
                // A clone of currentFrame is added to the history for each processed frame.
                frameHistory.add((PaFaceDetectFrame) currentFrame.clone());
            } catch (CloneNotSupportedException e) {
                PaFaceLogger.error(get(1230770130) + e.getMessage());
            }
            long totalCost = System.currentTimeMillis() - start;
            logInfo(get(258087646) + totalCost);
            logInfo(get(1073672726) + detectCost);
            PaFaceLogger.i(get(930850334) + totalCost + get(520263936) + detectCost);
            return faceInfos;
        }

        /**
         * 检查人脸跟踪ID是否改变
         */
        public final boolean checkTracking(String tag) {
            // With face checks skipped in the config, tracking always passes.
            if (ConfigChecker.isSkipFaceCheck(config)) {
                return true;
            }
            // The ID is enforced only after the still check passed or the motion checker has
            // enough frames; before that each frame's ID is simply recorded.
            boolean tracking = stillDetectPassed || (motionChecker != null && motionChecker.isEnough());
            int trackingId = currentFrame.trackingId;
            // lastTrackingId of -1 means no ID has been recorded yet. While tracking is enforced,
            // a changed ID passes until it has been seen on 3 frames without the old ID coming
            // back; the third reports 3003 and pauses detection.
            if (lastTrackingId != -1 && lastTrackingId != trackingId && tracking) {
                // Example: stored ID 7, then frames with 9, 9, 9: the first two pass and the third
                // reports 3003. With 9, 9, 7 the return of 7 resets the count.
                if (++trackingLostCount >= 3) {
                    StringBuilder builder = new StringBuilder(get(601501363));
                    String idLabel = get(765654554);
                    TextUtil.appendText(builder, idLabel);
                    builder.append(lastTrackingId);
                    String separator = get(680068751);
                    logWarn(builder.append(separator).append(currentFrame.trackingId).toString());
                    PaFaceLogger.error(get(1449331871) + tag + idLabel + lastTrackingId + separator + currentFrame.trackingId);
                    lastTrackingId = -1;
                    trackingLostCount = 0;
                    notifyState(3003);
                    resetState(true);
                    return false;
                }
            } else {
                lastTrackingId = trackingId;
                trackingLostCount = 0;
            }
            return true;
        }

        /**
         * 根据人脸属性中的眼睛开合判断眨眼
         */
        public final boolean checkBlinkByPose(String tag) {
            // Uses pose eye values 4 and 5: at least one above the open threshold arms the check,
            // then both below the close threshold mark closed, then both above the open threshold
            // mark reopened.
            motionTipEnabled = true;
            if (headPoseChecker.getPoseValues()[4] > ConfigChecker.getEyeOpenThr(config)
                    || headPoseChecker.getPoseValues()[5] > ConfigChecker.getEyeOpenThr(config)) {
                headPoseChecker.eyeOpenSeen = true;
                logDebug(TimeFormatter.getTimestamp() + get(709205475));
            }
            boolean opened = headPoseChecker.eyeOpenSeen;
            String logTag = get(510200265);
            // Until armed, the closed flag and both eye histories are cleared each frame.
            if (!opened) {
                headPoseChecker.eyeClosedSeen = false;
                headPoseChecker.leftEyeHistory.clear();
                headPoseChecker.rightEyeHistory.clear();
            } else {
                StringBuilder builder = new StringBuilder();
                TextUtil.appendText(builder, get(1529205761));
                builder.append(headPoseChecker.getPoseValues()[4]);
                String separator = get(657982473);
                logDebug(builder.append(separator).append(headPoseChecker.getPoseValues()[5]).toString());
                PaFaceLogger.i(logTag, get(612635546) + headPoseChecker.getPoseValues()[4] + separator
                        + headPoseChecker.getPoseValues()[5]);
                if (headPoseChecker.getPoseValues()[4] < ConfigChecker.getEyeCloseThr(config)
                        && headPoseChecker.getPoseValues()[5] < ConfigChecker.getEyeCloseThr(config)
                        && !headPoseChecker.eyeClosedSeen) {
                    PaFaceLogger.i(logTag, get(1700238547) + ConfigChecker.getEyeCloseThr(config) + get(1275521739)
                            + ConfigChecker.getEyeCloseThr(config));
                    headPoseChecker.eyeClosedSeen = true;
                    PaFaceLogger.i(logTag, get(1120083428) + headPoseChecker.eyeClosedSeen);
                }
                if (headPoseChecker.eyeClosedSeen
                        && headPoseChecker.getPoseValues()[4] > ConfigChecker.getEyeOpenThr(config)
                        && headPoseChecker.getPoseValues()[5] > ConfigChecker.getEyeOpenThr(config)) {
                    PaFaceLogger.i(logTag, get(1495676760) + ConfigChecker.getEyeOpenThr(config) + get(491602264)
                            + ConfigChecker.getEyeOpenThr(config));
                    headPoseChecker.eyeReopenedSeen = true;
                    StringBuilder reopenedBuilder = new StringBuilder();
                    TextUtil.appendText(reopenedBuilder, get(1751730592));
                    logDebug(reopenedBuilder.append(headPoseChecker.eyeReopenedSeen).toString());
                    PaFaceLogger.i(logTag, get(1790328865) + headPoseChecker.eyeReopenedSeen);
                    headPoseChecker.onPhaseComplete();
                }
            }
            // True once closed and reopened are both seen. Otherwise a blurry frame returns false,
            // and an unclear face also disables the next motion tip and resets the head pose
            // state.
            if (headPoseChecker.eyeReopenedSeen && headPoseChecker.eyeClosedSeen) {
                return true;
            }
            PaFaceLogger.error(logTag, get(91376147));
            if (!checkBlur(tag)) {
                return false;
            }
            if (!isFaceClear()) {
                motionTipEnabled = false;
                headPoseChecker.resetState();
            }
            return false;
        }

        /**
         * 动作活体中人脸大小检查
         */
        public final boolean checkMotionFaceSize(String tag) {
            // Ratio is box width over the shorter preview side. Example: a 640x480 preview and a
            // 192-pixel box give 192 / 480 = 0.4, inside thresholds of 0.3 and 0.55. Too small
            // reports 2015 and too large 2014, both through the five-frame filter. These motion
            // thresholds are not changed by light mode.
            float ratio = currentFrame.rectW * 1.0F / (previewHeight < previewWidth ? previewHeight : previewWidth);
            float motionFaceFarThr = config.getMotionFaceFarThr();
            String ratioLabel = get(1503057258);
            String heightLabel = get(1987666078);
            String widthLabel = get(1221038726);
            if (ratio < motionFaceFarThr) {
                int code = checkMotionResult(2015);
                notifyTip(code);
                logWarn(get(879963012) + TimeFormatter.getTimestamp() + get(897676541) + ratio + widthLabel
                        + currentFrame.frameWidth + heightLabel + currentFrame.frameHeight);
                PaFaceLogger.error(get(74794837) + tag + ratioLabel + ratio + widthLabel + currentFrame.frameWidth
                        + heightLabel + currentFrame.frameHeight);
                return false;
            }
            if (ratio > config.getMotionFaceCloseThr()) {
                int code = checkMotionResult(2014);
                notifyTip(code);
                logWarn(get(1346619232) + TimeFormatter.getTimestamp() + get(1704344877) + ratio + widthLabel
                        + currentFrame.frameWidth + heightLabel + currentFrame.frameHeight);
                PaFaceLogger.error(get(915599925) + tag + ratioLabel + ratio + widthLabel + currentFrame.frameWidth
                        + heightLabel + currentFrame.frameHeight);
                return false;
            }
            return true;
        }

        /**
         * 人脸中心偏移检查
         */
        public final boolean checkFaceCenter(PFaceDetector.AceFaceInfo[] faceInfo, String tag) {
            // Width and height swap only for an orientation that is not a multiple of 90; at 0,
            // 90, 180 and 270 the raw preview size is used.
            int width = previewOrientation % 90 == 0 ? previewWidth : previewHeight;
            int height = previewOrientation % 90 == 0 ? previewHeight : previewWidth;
            // Two table tags skip the center test entirely.
            if (!get(653014021).equalsIgnoreCase(tag) && !get(1435397192).equalsIgnoreCase(tag)) {
                int centerX = width / 2;
                int centerY = height / 2;
                // Example: 640x480 with a box spanning 300..420 by 200..320 has center (360, 260)
                // against (320, 240): dx 40, dy 20, and (int) sqrt(2000) = 44, compared with the
                // face center threshold.
                float faceX = Math.abs(faceInfo[0].left + faceInfo[0].right) / 2.0F;
                float faceY = Math.abs(faceInfo[0].top + faceInfo[0].bottom) / 2.0F;
                float dx = faceX - centerX;
                float dy = faceY - centerY;
                int distance = (int) Math.sqrt(dy * dy + dx * dx);
                PaFaceLogger.i(get(1997671527), get(2136256725) + distance);
                if (distance > config.getFaceCenterThr()) {
                    int code = checkMotionResult(2004);
                    notifyTip(code);
                    logWarn(get(1877968020) + TimeFormatter.getTimestamp() + get(2146787430) + distance);
                    StringBuilder builder = new StringBuilder();
                    TextUtil.appendText(builder, get(2086266233));
                    builder.append(faceInfo[0].left);
                    String separator = get(2050628704);
                    logDebug(builder.append(separator).append(faceInfo[0].top).append(separator).append(faceInfo[0].right)
                            .append(get(302972626)).append(faceInfo[0].bottom).toString());
                    PaFaceLogger.error(get(1538203453) + currentFrame.faceNum + get(1617200483) + distance);
                    return false;
                }
            }
            return true;
        }

        /**
         * 闭眼检查，闭眼时返回 true
         */
        public final boolean isEyesClosed() {
            long start = System.currentTimeMillis();
            float[] eyes = PFaceDetector.mF0aXZlQWN0aW9uRXllc();
            long cost = System.currentTimeMillis() - start;
            logInfo(get(786440433) + cost);
            PaFaceLogger.i(get(882920136) + cost);
            // Either native eye value above the closed threshold counts as closed and returns true
            // after a filtered 2017 tip; a NaN value compares false and counts as open.
            if (!(eyes[0] > ConfigChecker.getEyesClosedThr(config)) && !(eyes[1] > ConfigChecker.getEyesClosedThr(config))) {
                return false;
            }
            int code = checkMotionResult(2017);
            notifyTip(code);
            PaFaceLogger.error(get(1611066050), get(384520600));
            logWarn(get(297774494) + TimeFormatter.getTimestamp() + get(983436456));
            return true;
        }

        /**
         * 正脸时缓存当前帧
         */
        public final void copyBestFrame() {
            // A failed clone is logged. A frame goes to the best-frame worker only when the worker
            // exists and the pose checker reports alignment.
            PaFaceDetectFrame frame;
            try {
                frame = (PaFaceDetectFrame) currentFrame.clone();
            } catch (Exception e) {
                PaFaceLogger.error(get(574523218) + e.getMessage());
                frame = null;
            }
            if (faceDetectWorker != null && headPoseChecker.isPoseAligned()) {
                faceDetectWorker.sendFrame(frame);
            }
        }

        /**
         * 人脸质量检查：大小、位置、边界、亮度、模糊
         */
        public final boolean checkFaceQuality(PFaceDetector.AceFaceInfo[] faceInfo, String tag) {
            // Stops at the first failing check, in the order size, center, bounds, brightness,
            // blur.
            if (!checkFaceSize(tag)) {
                return false;
            }
            if (!checkFaceCenter(faceInfo, tag)) {
                return false;
            }
            if (!checkFaceInBounds(faceInfo)) {
                return false;
            }
            if (!checkBrightness(tag)) {
                return false;
            }
            if (!checkBlur(tag)) {
                return false;
            }
            return true;
        }

        public final boolean checkBlink(String tag) {
            float[] eyes = PFaceDetector.mF0aXZlQWN0aW9uRXllc();
            // The native eye-score path runs first, and the pose path only when it returns false,
            // so the pose flags advance only on those frames.
            return checkBlinkByEyes(eyes[0], eyes[1], tag) || checkBlinkByPose(tag);
        }

        /**
         * 检查亮度
         */
        public final boolean checkBrightness(String tag) {
            // One table tag skips the test. The native illumination is stored on currentFrame;
            // below the dark threshold reports 2011, above the bright threshold 2012.
            if (!get(1236544489).equalsIgnoreCase(tag)) {
                long start = System.currentTimeMillis();
                currentFrame.brightness = PFaceDetector.nativeGetIllumination();
                long cost = System.currentTimeMillis() - start;
                logInfo(get(98424441) + cost);
                PaFaceLogger.i(get(1977666103) + cost);
                float brightness = currentFrame.brightness;
                float darkThr = config.getDarkThr();
                String suffix = get(139150949);
                if (brightness < darkThr) {
                    int code = checkMotionResult(2011);
                    notifyTip(code);
                    StringBuilder builder = new StringBuilder(get(441367193));
                    TextUtil.appendText(builder, get(1462847920));
                    logWarn(builder.append(currentFrame.brightness).toString());
                    TextUtil.appendValue(new StringBuilder(get(364137653)).append(tag).append(suffix), currentFrame.brightness);
                    return false;
                }
                if (currentFrame.brightness > config.getBrightnessThr()) {
                    int code = checkMotionResult(2012);
                    notifyTip(code);
                    StringBuilder builder = new StringBuilder(get(456288755));
                    TextUtil.appendText(builder, get(847686631));
                    logWarn(builder.append(currentFrame.brightness).toString());
                    TextUtil.appendValue(new StringBuilder(get(833678270)).append(tag).append(suffix), currentFrame.brightness);
                    return false;
                }
            }
            return true;
        }

        /**
         * 检查头部姿态：yaw、roll、pitch
         */
        public final boolean checkHeadPose() {
            // Stores native yaw, roll and pitch on currentFrame and checks each against a
            // symmetric limit in that order: yaw below minus the limit 2006 and above it 2005,
            // roll 2008 and 2007, pitch 2009 and 2010. Only the first failure is reported.
            long start = System.currentTimeMillis();
            float[] pose = PFaceDetector.nativeGetPose();
            currentFrame.yaw = pose[0];
            currentFrame.roll = pose[1];
            currentFrame.pitch = pose[2];
            long cost = System.currentTimeMillis() - start;
            logInfo(get(1348198495) + cost);
            PaFaceLogger.i(get(256503106) + cost);
            if (currentFrame.yaw < -config.getYawThr()) {
                int code = checkMotionResult(2006);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(419241356));
                TextUtil.appendText(builder, get(740923822));
                logWarn(builder.append(currentFrame.yaw).toString());
                TextUtil.appendValue(new StringBuilder(get(1929595830)), currentFrame.yaw);
                return false;
            }
            if (currentFrame.yaw > config.getYawThr()) {
                int code = checkMotionResult(2005);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(1351174409));
                TextUtil.appendText(builder, get(930554427));
                logWarn(builder.append(currentFrame.yaw).toString());
                TextUtil.appendValue(new StringBuilder(get(2137886800)), currentFrame.yaw);
                return false;
            }
            if (currentFrame.roll < -config.getRollThr()) {
                int code = checkMotionResult(2008);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(1179120));
                TextUtil.appendText(builder, get(286638828));
                logWarn(builder.append(currentFrame.roll).toString());
                TextUtil.appendValue(new StringBuilder(get(1049348097)), currentFrame.roll);
                return false;
            }
            if (currentFrame.roll > config.getRollThr()) {
                int code = checkMotionResult(2007);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(2076775021));
                TextUtil.appendText(builder, get(1805843368));
                logWarn(builder.append(currentFrame.roll).toString());
                TextUtil.appendValue(new StringBuilder(get(2084680959)), currentFrame.roll);
                return false;
            }
            if (currentFrame.pitch < -config.getPitchThr()) {
                int code = checkMotionResult(2009);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(1436881365));
                TextUtil.appendText(builder, get(544905466));
                logWarn(builder.append(currentFrame.pitch).toString());
                TextUtil.appendValue(new StringBuilder(get(1302909366)), currentFrame.pitch);
                return false;
            }
            if (currentFrame.pitch > config.getPitchThr()) {
                int code = checkMotionResult(2010);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(1604516007));
                TextUtil.appendText(builder, get(510517690));
                logWarn(builder.append(currentFrame.pitch).toString());
                TextUtil.appendValue(new StringBuilder(get(2069869214)), currentFrame.pitch);
                return false;
            }
            return true;
        }

        /**
         * 人脸大小检查
         */
        public final boolean checkFaceSize(String tag) {
            // Same ratio as checkMotionFaceSize, but against faceFarThr and faceCloseThr, which
            // startDetect raises in light mode.
            float ratio = currentFrame.rectW * 1.0F / (previewHeight < previewWidth ? previewHeight : previewWidth);
            float faceFarThr = config.getFaceFarThr();
            String ratioLabel = get(2115997023);
            String heightLabel = get(2145696186);
            String widthLabel = get(959683271);
            if (ratio < faceFarThr) {
                int code = checkMotionResult(2015);
                notifyTip(code);
                logWarn(get(129998494) + TimeFormatter.getTimestamp() + get(2119630658) + ratio + widthLabel
                        + currentFrame.frameWidth + heightLabel + currentFrame.frameHeight);
                PaFaceLogger.error(get(1222657466) + tag + ratioLabel + ratio + widthLabel + currentFrame.frameWidth
                        + heightLabel + currentFrame.frameHeight);
                return false;
            }
            if (ratio > config.getFaceCloseThr()) {
                int code = checkMotionResult(2014);
                notifyTip(code);
                logWarn(get(1076501146) + TimeFormatter.getTimestamp() + get(586154047) + ratio + widthLabel
                        + currentFrame.frameWidth + heightLabel + currentFrame.frameHeight);
                PaFaceLogger.error(get(862008886) + tag + ratioLabel + ratio + widthLabel + currentFrame.frameWidth
                        + heightLabel + currentFrame.frameHeight);
                return false;
            }
            return true;
        }

        /**
         * 从缓存帧中选出最佳人脸
         */
        public final PaFaceDetectFrame selectBestFace(PreviewFrame previewFrame, String selectKey) {
            // Asks the native side to choose a frame with the given key, mode and level, then
            // builds a new frame from the chosen face: count 1, box from its edges, the light
            // score from the sample buffer, and the image decoded from its base64 text.
            // resultStatistics must be set, since its text is read for the digest.
            long start = System.currentTimeMillis();
            PFaceDetector.AceFaceInfo info = new PFaceDetector.AceFaceInfo();
            info.landmarkposition = new float[318];
            info.landmarkscores = new float[106];
            int selectMode = ConfigChecker.getSelectMode(config);
            int selectLevel = ConfigChecker.getSelectLevel(config);
            String logTag = get(1457923319);
            PaFaceLogger.i(logTag, get(1289224313) + selectMode + get(1552205284) + selectLevel);
            int result = PFaceDetector.mF0aXZlU2VsZWN0TNEW(selectKey, info, selectMode, selectLevel);
            PaFaceLogger.i(logTag, get(697801814) + result);
            PaFaceDetectFrame selected = new PaFaceDetectFrame();
            int cameraOri = ModelAssetUtils.toOrientationCode(previewFrame.getCameraMode(), previewFrame.getCameraOri());
            selected.frameWidth = previewFrame.getWidth();
            selected.frameHeight = previewFrame.getHeight();
            selected.frameOri = cameraOri;
            selected.faceNum = 1;
            selected.rectX = info.left;
            selected.rectY = info.top;
            selected.rectW = info.right - info.left;
            selected.rectH = info.bottom - info.top;
            selected.lightLiveScore = frameCollector.lastScore;
            selected.landmarkScore = info.landmarkscore;
            selected.landmarkPosition = info.landmarkposition;
            selected.imageBase64 = info.bmpBase64;
            selected.imageFrame = Base64.decode(selected.imageBase64, Base64.NO_WRAP);
            // The digest combines the key, the image format, the statistics text and digestMode.
            selected.imageDigest = FaceConfigUtils.buildEncryptedPayload(selectKey, info.imageFormat, resultStatistics.getStatsText(), digestMode);
            PaFaceLogger.i(logTag, get(1066190970) + (System.currentTimeMillis() - start));
            logDebug(TimeFormatter.getTimestamp() + get(849116008) + (System.currentTimeMillis() - start));
            return selected;
        }

        /**
         * Reads pose values and copies the first three into currentFrame's yaw, roll and pitch.
         */
        public final void refreshPose() {
            syncPose(true);
        }

        /**
         * 遮挡检查（宽松），返回 false 表示遮挡
         */
        public final boolean isFaceClear() {
            // Lenient form of isOccluded: states are posted directly, with no five-frame filter or
            // throttle, and nose or mouth cover still counts as clear. Face cover (value 1) is
            // checked first, then the eyes (2 and 3); nose (5), mouth (6) and cheeks (7 and 8) are
            // looked at only when both eyes pass.
            long start = System.currentTimeMillis();
            float[] values = getOcclusionValues();
            long cost = System.currentTimeMillis() - start;
            logInfo(get(1971348686) + cost);
            PaFaceLogger.i(get(353047970) + cost);
            String separator = get(834418719);
            PaFaceLogger.i(get(225494061) + values[1] + separator + values[2] + separator + values[3] + separator
                    + values[7] + separator + values[8]);
            String logTag = get(2044171804);
            if (values[1] > ConfigChecker.getFaceOcclusionThr(config)) {
                postState(2019);
                PaFaceLogger.error(logTag, get(1122942680));
                return false;
            }
            if (!(values[2] > ConfigChecker.getEyeOcclusionThr(config)) && !(values[3] > ConfigChecker.getEyeOcclusionThr(config))) {
                if (values[5] > ConfigChecker.getNoseOcclusionThr(config)) {
                    postState(2023);
                    PaFaceLogger.error(logTag, get(1744077391));
                    return true;
                }
                if (values[6] > ConfigChecker.getMouthOcclusionThr(config)) {
                    postState(2024);
                    PaFaceLogger.error(logTag, get(400169655));
                    return true;
                }
                String cheekMessage = get(251547119);
                if (values[7] > ConfigChecker.getCheekOcclusionThr(config)) {
                    postState(2020);
                    PaFaceLogger.error(logTag, cheekMessage);
                    return false;
                }
                if (values[8] > ConfigChecker.getCheekOcclusionThr(config)) {
                    postState(2020);
                    PaFaceLogger.error(logTag, cheekMessage);
                    return false;
                }
                return true;
            }
            postState(2018);
            PaFaceLogger.error(logTag, get(1131882888));
            return false;
        }

        /**
         * 根据人脸属性判断张嘴后闭嘴的动作
         */
        public final boolean checkMouthAction(String tag) {
            // Uses pose value 3: below the closed threshold first marks closed, above the open
            // threshold after that marks opened, and below the closed threshold again marks
            // reclosed. Until closed is seen, the open history and flag are cleared each frame.
            motionTipEnabled = true;
            if (headPoseChecker.getPoseValues()[3] < ConfigChecker.getMouthClosedThr(config)) {
                headPoseChecker.mouthClosedSeen = true;
                logDebug(TimeFormatter.getTimestamp() + get(82561991));
            }
            PaFaceLogger.error(get(1792141502));
            if (!headPoseChecker.mouthClosedSeen) {
                headPoseChecker.mouthOpenHistory.clear();
                headPoseChecker.mouthOpenedSeen = false;
            } else {
                PaFaceLogger.error(get(1277303141));
                StringBuilder builder = new StringBuilder();
                String valueLabel = get(290505240);
                TextUtil.appendText(builder, valueLabel);
                logDebug(builder.append(headPoseChecker.getPoseValues()[3]).toString());
                StringBuilder valueBuilder = new StringBuilder();
                TextUtil.appendText(valueBuilder, valueLabel);
                TextUtil.appendValue(valueBuilder, headPoseChecker.getPoseValues()[3]);
                if (headPoseChecker.getPoseValues()[3] > ConfigChecker.getMouthOpenThr(config)) {
                    PaFaceLogger.error(get(1074944907));
                    PaFaceLogger.error(get(1969599774));
                    if (headPoseChecker.mouthClosedSeen && !headPoseChecker.mouthOpenedSeen) {
                        headPoseChecker.mouthOpenedSeen = true;
                        StringBuilder openedBuilder = new StringBuilder();
                        TextUtil.appendText(openedBuilder, get(1307837902));
                        logDebug(openedBuilder.append(headPoseChecker.mouthOpenedSeen).toString());
                        headPoseChecker.onPhaseComplete();
                    }
                }
            }
            // Reclosed can be set only once opened has been seen.
            if (headPoseChecker.mouthOpenedSeen) {
                PaFaceLogger.error(get(478237033));
                if (headPoseChecker.getPoseValues()[3] < ConfigChecker.getMouthClosedThr(config)) {
                    PaFaceLogger.error(get(1190035175));
                    headPoseChecker.mouthReclosedSeen = true;
                    StringBuilder builder = new StringBuilder();
                    TextUtil.appendText(builder, get(49560914));
                    logDebug(builder.append(headPoseChecker.mouthReclosedSeen).toString());
                }
            }
            if (headPoseChecker.mouthOpenedSeen && headPoseChecker.mouthReclosedSeen) {
                return true;
            }
            PaFaceLogger.error(get(1188351815));
            PaFaceLogger.error(get(1732818416), get(2010701754));
            // While the action is unfinished, a blurry frame fails, and an unclear face disables
            // the next tip and resets the pose state.
            if (!checkBlur(tag)) {
                PaFaceLogger.error(get(942910378));
                return false;
            }
            if (!isFaceClear()) {
                PaFaceLogger.error(get(1969893802));
                motionTipEnabled = false;
                headPoseChecker.resetState();
            }
            return false;
        }

        /**
         * 光照活体前的附加检查，返回 true 时跳过当前帧
         */
        public final boolean isLightFrameRejected() {
            // With no motion checker, or once it is exhausted, no frame is rejected. Otherwise
            // closed eyes reject the frame and countSuccess decides the rest.
            if (motionChecker != null) {
                if (motionChecker.isExhausted()) {
                    return false;
                }
                if (isEyesClosed()) {
                    return true;
                }
                return motionChecker.countSuccess();
            }
            return false;
        }

        public final void updateProgress(int motion, float progress) {
            if (progressTracker != null) {
                progressTracker.updateProgress(motion, progress, motionChecker);
            }
        }

        /**
         * Only 2022 fills the tip window before sending, so that tip is not held back by earlier
         * states.
         */
        public final void postState(int state) {
            if (state != 5 && state == 2022) {
                motionTracker.fillMotionList(2022);
            }
            motionTracker.sendMotionState(state);
        }

        /**
         * 根据算法眼睛分数判断眨眼
         */
        public final boolean checkBlinkByEyes(float leftEye, float rightEye, String tag) {
            // Armed by the pose eye values as in checkBlinkByPose, but the blink comes from the
            // native eye scores: both above the closed-score threshold set nativeEyeClosed, then
            // both below the open-score threshold set nativeEyeReopened.
            motionTipEnabled = true;
            if (headPoseChecker.getPoseValues()[4] > ConfigChecker.getEyeOpenThr(config)
                    || headPoseChecker.getPoseValues()[5] > ConfigChecker.getEyeOpenThr(config)) {
                headPoseChecker.eyeOpenPrimed = true;
                logDebug(TimeFormatter.getTimestamp() + get(847341063));
            }
            // Before arming, nativeEyeClosed is cleared each frame; the phase callback runs on
            // every frame the closed condition holds.
            if (!headPoseChecker.eyeOpenPrimed) {
                headPoseChecker.nativeEyeClosed = false;
            } else if (leftEye > ConfigChecker.getEyeClosedScoreThr(config) && rightEye > ConfigChecker.getEyeClosedScoreThr(config)) {
                headPoseChecker.nativeEyeClosed = true;
                logDebug(TimeFormatter.getTimestamp() + get(1276385559) + leftEye + get(876159376) + rightEye);
                PaFaceLogger.error(get(1515368152));
                headPoseChecker.onPhaseComplete();
            }
            if (headPoseChecker.nativeEyeClosed && leftEye < ConfigChecker.getEyeOpenScoreThr(config)
                    && rightEye < ConfigChecker.getEyeOpenScoreThr(config)) {
                headPoseChecker.nativeEyeReopened = true;
            }
            // True once both flags are set; otherwise the blur and face-clear handling is the same
            // as in the pose path.
            if (headPoseChecker.nativeEyeReopened && headPoseChecker.nativeEyeClosed) {
                return true;
            }
            PaFaceLogger.error(get(13606295), get(1398212736));
            if (!checkBlur(tag)) {
                return false;
            }
            if (!isFaceClear()) {
                motionTipEnabled = false;
                headPoseChecker.resetState();
            }
            return false;
        }

        /**
         * 动作活体中人脸中心偏移检查
         */
        public final boolean checkMotionFaceCenter(PFaceDetector.AceFaceInfo[] faceInfo, String tag) {
            // Same geometry as checkFaceCenter, with its own pair of skip tags and the motion
            // center threshold; the motion detectors call it before and after the action.
            int width = previewOrientation % 90 == 0 ? previewWidth : previewHeight;
            int height = previewOrientation % 90 == 0 ? previewHeight : previewWidth;
            if (!get(1388562505).equalsIgnoreCase(tag) && !get(1061435344).equalsIgnoreCase(tag)) {
                int centerX = width / 2;
                int centerY = height / 2;
                float faceX = Math.abs(faceInfo[0].left + faceInfo[0].right) / 2.0F;
                float faceY = Math.abs(faceInfo[0].top + faceInfo[0].bottom) / 2.0F;
                float dx = faceX - centerX;
                float dy = faceY - centerY;
                int distance = (int) Math.sqrt(dy * dy + dx * dx);
                PaFaceLogger.i(get(884580616), get(1554407343) + distance);
                if (distance > config.getMotionFaceCenterThr()) {
                    int code = checkMotionResult(2004);
                    notifyTip(code);
                    logWarn(get(791752518) + TimeFormatter.getTimestamp() + get(789429921) + distance);
                    StringBuilder builder = new StringBuilder();
                    TextUtil.appendText(builder, get(364782744));
                    builder.append(faceInfo[0].left);
                    String separator = get(1228167235);
                    logDebug(builder.append(separator).append(faceInfo[0].top).append(separator).append(faceInfo[0].right)
                            .append(get(1932039805)).append(faceInfo[0].bottom).toString());
                    PaFaceLogger.error(get(790143435) + currentFrame.faceNum + get(932378188) + distance);
                    return false;
                }
            }
            return true;
        }

        /**
         * 遮挡检查，遮挡时返回 true
         */
        public final boolean isOccluded() {
            // Strict form: every cover found returns true with a filtered tip: face (1) 2019, eyes
            // (2 or 3) 2018, nose (5) 2023, mouth (6) 2024, either cheek (7 or 8) 2020. Eye cover
            // is checked before nose, mouth and cheeks.
            long start = System.currentTimeMillis();
            float[] values = getOcclusionValues();
            long cost = System.currentTimeMillis() - start;
            logInfo(get(655850539) + cost);
            PaFaceLogger.i(get(810002879) + cost);
            String separator = get(740966800);
            PaFaceLogger.i(get(1605644942) + values[1] + separator + values[2] + separator + values[3] + separator
                    + values[5] + separator + values[6] + separator + values[7] + separator + values[8]);
            String logTag = get(1017418454);
            if (values[1] > ConfigChecker.getFaceOcclusionThr(config)) {
                int code = checkMotionResult(2019);
                notifyTip(code);
                PaFaceLogger.error(logTag, get(732531082));
                return true;
            }
            if (!(values[2] > ConfigChecker.getEyeOcclusionThr(config)) && !(values[3] > ConfigChecker.getEyeOcclusionThr(config))) {
                if (values[5] > ConfigChecker.getNoseOcclusionThr(config)) {
                    int code = checkMotionResult(2023);
                    notifyTip(code);
                    PaFaceLogger.error(logTag, get(312153328));
                    return true;
                }
                if (values[6] > ConfigChecker.getMouthOcclusionThr(config)) {
                    int code = checkMotionResult(2024);
                    notifyTip(code);
                    PaFaceLogger.error(logTag, get(217687105));
                    return true;
                }
                String cheekMessage = get(1491080216);
                if (values[7] > ConfigChecker.getCheekOcclusionThr(config)) {
                    int code = checkMotionResult(2020);
                    notifyTip(code);
                    PaFaceLogger.error(logTag, cheekMessage);
                    return true;
                }
                if (values[8] > ConfigChecker.getCheekOcclusionThr(config)) {
                    int code = checkMotionResult(2020);
                    notifyTip(code);
                    PaFaceLogger.error(logTag, cheekMessage);
                    return true;
                }
                return false;
            }
            int code = checkMotionResult(2018);
            PaFaceLogger.error(logTag, get(41257476) + code);
            notifyTip(code);
            PaFaceLogger.error(logTag, get(1683468676));
            return true;
        }

        /**
         * 检查人脸框是否超出画面边界
         */
        public final boolean checkFaceInBounds(PFaceDetector.AceFaceInfo[] faceInfo) {
            // With border checks on, the box must lie within 3% to 93% of the width and 7% to 97%
            // of the height. Example: 640x480 needs left at least 19.2, top at least 33.6, right
            // at most 595.2 and bottom at most 465.6. Failure reports 2004, the same code as an
            // off-center face.
            int width = previewOrientation % 90 == 0 ? previewWidth : previewHeight;
            int height = previewOrientation % 90 == 0 ? previewHeight : previewWidth;
            if (ConfigChecker.isBorderCheckEnabled(config)) {
                float left = faceInfo[0].left;
                float frameWidth = width;
                if (!(left < BORDER_RATIOS[0] * frameWidth)) {
                    float top = faceInfo[0].top;
                    float frameHeight = height;
                    if (!(top < BORDER_RATIOS[1] * frameHeight) && !(faceInfo[0].right > frameWidth * BORDER_RATIOS[2])
                            && !(faceInfo[0].bottom > frameHeight * BORDER_RATIOS[3])) {
                        return true;
                    }
                }
                int code = checkMotionResult(2004);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(66235537));
                TextUtil.appendText(builder, get(1475240849));
                builder.append(faceInfo[0].left);
                String separator = get(188142419);
                logWarn(builder.append(separator).append(faceInfo[0].top).append(separator).append(faceInfo[0].right)
                        .append(get(813423473)).append(faceInfo[0].bottom).toString());
                PaFaceLogger.error(get(254683198));
                return false;
            }
            return true;
        }

        /**
         * 检查模糊
         */
        public final boolean checkBlur(String tag) {
            // Stores the native blur value on currentFrame; above the blur threshold reports 2013
            // and fails.
            long start = System.currentTimeMillis();
            currentFrame.blurness = PFaceDetector.nativeGetBlur();
            long cost = System.currentTimeMillis() - start;
            logInfo(get(417343206) + cost);
            PaFaceLogger.i(get(688141674) + cost);
            if (currentFrame.blurness > config.getBlurThr()) {
                int code = checkMotionResult(2013);
                notifyTip(code);
                StringBuilder builder = new StringBuilder(get(660421019));
                TextUtil.appendText(builder, get(1887303932));
                logWarn(builder.append(currentFrame.blurness).toString());
                TextUtil.appendValue(new StringBuilder(get(1475251047)).append(tag).append(get(179731302)), currentFrame.blurness);
                return false;
            }
            return true;
        }

        /**
         * 刷新姿态，需要时写回当前帧
         */
        public final void syncPose(boolean updateFrame) {
            // updateFrame is false only where yaw, roll and pitch already came from the native
            // pose.
            headPoseChecker.readPoseValues();
            if (updateFrame) {
                currentFrame.yaw = headPoseChecker.getPoseValues()[0];
                currentFrame.roll = headPoseChecker.getPoseValues()[1];
                currentFrame.pitch = headPoseChecker.getPoseValues()[2];
            }
        }

        /**
         * 动作开始前需要连续若干帧姿态稳定
         */
        public final boolean checkMotionStable(float[] pose, String tag) {
            // Needs getMotionFrameCount stable frames, each passing checkAllAxes. Example with 5:
            // calls at counts 0 to 4 each add one and return false, and the next call returns
            // true. Any axis failure sets the count back to 0, which restarts the timer; after
            // more than one stable frame, passing the timeout lets the motion start early.
            long elapsed;
            if (motionFrameCount == 0) {
                motionStartTime = System.currentTimeMillis();
                motionStableLogged = false;
                elapsed = 0L;
            } else {
                elapsed = System.currentTimeMillis() - motionStartTime;
            }
            if (motionFrameCount < ConfigChecker.getMotionFrameCount(config)
                    && (motionFrameCount <= 1 || elapsed <= ConfigChecker.getMotionTimeout(config))) {
                StringBuilder builder = new StringBuilder();
                TextUtil.appendText(builder, get(1256261412));
                builder.append(motionFrameCount);
                String separator = get(123155878);
                logDebug(builder.append(separator).append(elapsed).toString());
                PaFaceLogger.error(get(2062773264) + motionFrameCount + separator + elapsed);
                if (!headPoseChecker.checkAllAxes(tag)) {
                    motionFrameCount = 0;
                    return false;
                }
                motionFrameCount++;
                return false;
            }
            // The first stable pass logs once and resets the pose state, so motion flags count
            // from this frame.
            if (!motionStableLogged) {
                motionStableLogged = true;
                logDebug(TimeFormatter.getTimestamp() + get(199664749));
                PaFaceLogger.i(get(728651045));
                headPoseChecker.resetState();
            }
            return true;
        }

        /**
         * Raw native occlusion scores; isOccluded and isFaceClear use indices 1, 2, 3, 5, 6, 7 and
         * 8.
         */
        public final float[] getOcclusionValues() {
            return PFaceDetector.nativeOcc();
        }

        /**
         * 检测人脸数
         */
        public final boolean checkFaceNumber(String tag) {
            // After a frame with another large face, the following frames are rejected until the
            // counter reaches 6. Example: the flagged frame sets 1; the next four become 2 to 5
            // and fail, and the fifth reaches 6, resets to 0 and is checked normally.
            int multiCount = multiFaceFrames;
            String warnPrefix = get(1978522937);
            String errorPrefix = get(1764449518);
            if (multiCount > 0) {
                multiFaceFrames++;
                StringBuilder builder = new StringBuilder(warnPrefix);
                TextUtil.appendText(builder, get(1932489982));
                logWarn(builder.append(multiFaceFrames).toString());
                PaFaceLogger.error(errorPrefix + tag + get(1420359820) + multiFaceFrames);
                if (multiFaceFrames < 6) {
                    return false;
                }
                multiFaceFrames = 0;
            }
            // No face: once the still check passed or enough motion frames exist, and face checks
            // are on, it is a hard 3003 with pause; before that it is a filtered 2002 tip. Either
            // way the current motion is marked unfinished.
            if (currentFrame.faceNum < 1) {
                String noFacePrefix = get(666227267);
                String faceNumLabel = get(177368641);
                PaFaceLogger.error(TextUtil.concat(noFacePrefix, tag, faceNumLabel).append(currentFrame.faceNum)
                        .append(get(1736229304)).append(stillDetectPassed).toString());
                boolean tracking = stillDetectPassed || (motionChecker != null && motionChecker.isEnough());
                if (!ConfigChecker.isSkipFaceCheck(config) && tracking) {
                    notifyState(3003);
                    StringBuilder builder = new StringBuilder(get(1444019407));
                    TextUtil.appendText(builder, get(270590231));
                    logWarn(builder.append(currentFrame.faceNum).toString());
                    PaFaceLogger.error(noFacePrefix + tag + get(717451141) + currentFrame.faceNum);
                    resetState(true);
                } else {
                    int code = checkMotionResult(2002);
                    notifyTip(code);
                    StringBuilder builder = new StringBuilder(get(2074773841));
                    TextUtil.appendText(builder, get(2000732275));
                    logWarn(builder.append(currentFrame.faceNum).toString());
                    PaFaceLogger.error(get(417460389) + tag + faceNumLabel + currentFrame.faceNum);
                }
                motionFinished = false;
                return false;
            }
            // Only extra faces whose box area exceeds the minimum count; one such face fails the
            // frame with 2003. Example: a 100x80 box has area 8000. An exception while reading the
            // slots is logged and leaves hasOtherFace as it was.
            if (currentFrame.faceNum > 1) {
                String detail = get(1984986028);
                boolean hasOtherFace = false;
                try {
                    for (int i = 1; i < currentFrame.faceNum; i++) {
                        PFaceDetector.AceFaceInfo info = faceInfos[i];
                        int faceWidth = info.right - info.left;
                        int faceHeight = info.bottom - info.top;
                        detail = get(1158233727) + i + get(1046078044) + faceWidth + get(224015946) + i + get(256761733)
                                + faceHeight;
                        logDebug(TimeFormatter.getTimestamp() + detail);
                        if (faceWidth * faceHeight > config.getMinFaceThr()) {
                            hasOtherFace = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    String errorLabel = get(156424844);
                    PaFaceLogger.error(get(844383432), errorLabel + e.getMessage());
                    logWarn(get(374779812) + TimeFormatter.getTimestamp() + errorLabel + e.getMessage());
                }
                PaFaceLogger.i(errorPrefix + tag + get(914440269) + detail);
                if (hasOtherFace) {
                    multiFaceFrames = 1;
                    int code = checkMotionResult(2003);
                    notifyTip(code);
                    StringBuilder builder = new StringBuilder(warnPrefix);
                    TextUtil.appendText(builder, get(1075809275));
                    logWarn(builder.append(currentFrame.faceNum).toString());
                    PaFaceLogger.error(errorPrefix + tag + get(1204076193) + currentFrame.faceNum);
                    return false;
                }
            }
            return true;
        }

        /**
         * Polls with a 200 ms timeout so a cleared running flag is noticed even without frames;
         * stopDetect's interrupt makes the poll throw, and the catch ends the loop. After each
         * frame the face info message is sent and the frame is recycled; the finally block drops
         * the native result slots.
         */
        @Override
        public synchronized void run() {
            try {
                logDebug(TimeFormatter.getTimestamp() + get(1749475223));
                PaFaceLogger.i(get(1346240863), get(721643421));
                while (running) {
                    PreviewFrame frame = frameQueue.poll(200L, TimeUnit.MILLISECONDS);
                    if (frame != null) {
                        processFrame(frame);
                        motionTracker.sendFrameMessage(frame);
                        frame.recycle();
                    }
                }
            } catch (Exception error) {
                logWarn(get(1143098473) + error.getMessage());
                PaFaceLogger.error(get(732291758), get(1131575959) + error.getMessage());
            } finally {
                for (int i = 0; faceInfos != null && i < faceInfos.length; i++) {
                    faceInfos[i] = null;
                }
                faceInfos = null;
            }
        }
    }
}
