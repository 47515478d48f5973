/*
 * Hosts a liveness camera preview and turns detector callbacks into sounds, progress values and
 * channel calls to the Flutter side. A caller sets sessionConfig, plugin and initialized, then
 * calls startLiveness. That call fills a DetectionRequest, starts a telemetry session and builds a
 * LivenessController that is wired back to this view through a LivenessEventBridge. Detector
 * callbacks arrive through the DetectorListener methods: frame states become FrameTip values and
 * stages become LivenessAction values, which drive playActionSound, updateProgress and
 * notifyFrameState. The three action flags are the shared progress state and are cleared when
 * detector init succeeds, and stopLiveness tears down the camera and detector so a later start can
 * build fresh ones.
 */
package face.liveness.view

import app.sdk.FaceNativeBridge
import app.sdk.views.TimingResultBuilder
import app.sdk.views.LivenessEventBridge
import aai.liveness.LivenessView
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import barcodescanner.LivenessPlatformView
import callbacks.LivenessCallbackHolder
import detection.CaptureState
import detection.DetectionError
import detection.DetectionStage
import app.callback.DetectorListener
import app.dispatch.TaskDispatcher
import events.ConfigChangeEvent
import helpers.DebugConfig
import helpers.toLivenessAction
import model.FrameTip
import model.LivenessAction
import model.LivenessConfig
import model.LivenessType
import app.liveness.LivenessController
import app.liveness.FaceSdk
import app.liveness.SdkTelemetryReporter
import app.liveness.LivenessSdk
import app.liveness.SdkConfig
import settings.DetectionOptions
import settings.DetectionRequest
import platform.ModelMatchEvent
import R.CameraStopTask
import app.parcel.cm
import util.JsonUtil

/**
 * FaceLivenessView 人脸活体检测视图
 * 提供人脸活体检测功能（包括摇头、张嘴、眨眼等动作检测）
 * 集成Flutter MethodChannel通信，支持音频提示播放
 * 支持初始化、检测流程控制、动作进度跟踪和结果通知等功能
 */
@SuppressLint("ViewConstructor")
class FaceLivenessView(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), DetectorListener {

    /**
     * Preview container. adjustPreviewScale treats child 0 as the camera layer and child 1 as the
     * prefetch view, and start and stop reach the camera controller through its cameraPreview.
     * While it is null, starting, stopping, sound and frame handling skip their work.
     */
    var liveness: LivenessView? = null

    /**
     * Preferred preview size in pixels for customWidth and customHeight. A value of 0 or less
     * makes adjustPreviewScale fall back to this view's own width or height.
     */
    var customWidth = 0
    var customHeight = 0

    /**
     * Supplies livenessType and signatureId to startLiveness and soundStyle to playActionSound.
     * While it is null, startLiveness returns at once and no sound is chosen.
     */
    var sessionConfig: LivenessConfig? = null
    /**
     * Its target is cast to LivenessPlatformView to reach the channel, so the target must be one
     * or the cast throws. While it is null, no channel calls are made and some logs are skipped.
     */
    var plugin: LivenessCallbackHolder? = null

    /**
     * startLiveness logs a warning and returns until this is true; nothing in this class sets it.
     */
    var initialized = false

    /**
     * Set once the yaw action gets an OK frame or a stage change. Together with mouthDone and
     * blinkDone it gives the progress count, and only onDetectorInitComplete clears the three
     * flags.
     */
    var posYawDone = false

    var mouthDone = false

    var blinkDone = false

    /**
     * adjustPreviewScale
     * 根据自定义宽高调整预览视图缩放
     * 等比例放大1.05倍以裁剪黑边
     * 调整预览视图父容器
     * 等比例放大1.05倍以裁剪黑边
     */
    fun adjustPreviewScale() {
        // Scales the camera layers by 1.05 about the centre of the target size so the enlarged
        // image overflows evenly on each side. Clipping is turned off on the containers so the
        // overflow is still drawn. For a 1000 by 800 target the pivot is (500, 400), and a child
        // of that size draws at 1050 by 840.
        liveness?.let { preview ->
            // 获取自定义宽高
            val targetWidth = customWidth.takeIf { it > 0 }
                ?: width
            val targetHeight = customHeight.takeIf { it > 0 }
                ?: height

            // 检查视图是否已创建且宽高大于0
            if (preview.childCount > 0 && targetWidth > 0 && targetHeight > 0) {
                // 关闭父容器的clipChildren和clipToPadding，允许子视图画布超出父容器bounds
                preview.setClipChildren(false)
                preview.setClipToPadding(false)

                // 1. 先处理第一个子视图
                val firstChild = preview.getChildAt(0) // 第一个子视图 - 相机（等比例放大1.05倍以裁剪黑边）
                // The pivot comes from the target size, not the child's own size, so it is centred
                // only when the child fills the target area.
                val centerX = targetWidth / 2f
                val centerY = targetHeight / 2f

                firstChild.pivotX = centerX
                firstChild.pivotY = centerY
                firstChild.scaleX = 1.05f
                firstChild.scaleY = 1.05f

                // 如果第一个子视图是ViewGroup，也需要关闭其clip属性
                if (firstChild is ViewGroup) {
                    firstChild.setClipChildren(false)
                    firstChild.setClipToPadding(false)

                    // 2. 再处理子视图的子视图
                    if (firstChild.childCount > 0) {
                        // This nested layer gets the same pivot and scale, and its parent's scale
                        // also applies to it, so it is drawn at about 1.05 times 1.05, or 1.1025.
                        val secondChild = firstChild.getChildAt(0) // 子视图的第一个子视图 - 相机
                        secondChild.pivotX = centerX
                        secondChild.pivotY = centerY
                        secondChild.scaleX = 1.05f
                        secondChild.scaleY = 1.05f
                    }
                }

                // 3. 处理prefetchView，偏移方式调整使其居中裁剪
                if (preview.childCount > 1) {
                    val prefetchView = preview.getChildAt(1) // 预加载视图
                    // Shifts the prefetch view by half the height-minus-width difference. An 800
                    // wide, 1000 high target gives 100 pixels down, and a target wider than it is
                    // high gives a negative, upward shift.
                    prefetchView.translationY = (targetHeight - targetWidth) / 2f
                }
            }
        }
    }

    /**
     * Builds the detection request from sessionConfig, starts a telemetry session and creates the
     * detector. It returns silently without a config, and with only a warning before initialized
     * is true. The view must sit in an Activity, because the controller's context is cast to one
     * when the detector is built.
     */
    fun startLiveness() {
        val config = sessionConfig ?: return

        if (!initialized) {
            Log.w(cm.b(866953570), cm.b(463009339))
            return
        }

        val detectionOptions = DetectionOptions().apply {
            size = 400
            enabled = true
            quality = 30
            delaySeconds = 3.0f
        }

        // max(600, 300) is 600 and min(600, 1000) keeps it, so pictureSize is always 600.
        val endDetectDelay = Math.min(Math.max(600, 300), 1000)
        val detectionConfig = DetectionRequest().apply {
            cameraType = 1
            debugMode = true
            options = detectionOptions
            pictureSize = endDetectDelay
            sessionTimeoutMillis = 60000
            uploadTimeoutMillis = 50000
            actionTimeoutMillis = 60000
            // theme and sessionTag are copied from sessionConfig here, so setLivenessType and
            // setSignatureId must be called before startLiveness to take effect.
            theme = config.livenessType.value
            sessionTag = config.signatureId
            thumbnailSize = 420
        }

        liveness?.let { previewView ->
            //构造一个用于监听DetectorA事件的实例
            val bridge = LivenessEventBridge(previewView, this)
            val controller = previewView.cameraPreview

            // Session id, error code, liveness id and session tag are captured here, before
            // clearCache runs and before setConfig replaces the config. The CameraStopTask tracked
            // below therefore reports state as it stood before this start. With no current
            // session, a fixed fallback string is used as the id.
            val sessionInfo = SdkTelemetryReporter.getInstance().getCurrentSession()
            val sessionId = when {
                sessionInfo == null -> cm.b(1503381699)
                else -> sessionInfo.sessionId
            }
            val errorCode = FaceSdk.getErrorCode()
            val livenessId = FaceSdk.getLivenessId()
            val sessionTag = SdkConfig.getConfig().sessionTag

            FaceSdk.clearCache()
            val deviceAndNetInfo: String = JsonUtil.deviceAndNetInfo()
            FaceNativeBridge.O0oo00o0o0oo(deviceAndNetInfo)
            // A failed platform parse is tracked as TaskDispatcher(28) before falling back to 0.
            val platform: Int = try {
                ModelMatchEvent.parsePlatform(
                    FaceNativeBridge.getPluginPlatform()
                )
            } catch (e1: Exception) {
                SdkTelemetryReporter.getInstance().track(TaskDispatcher(28))
                0
            }

            // sessionLogger must be assigned before the detector is built further down, because that constructor takes
            // controller.sessionLogger as an argument.
            controller.sessionLogger = SdkTelemetryReporter.getInstance().sessionStart(
                aai.telemetry.SessionConfig().apply {
                    appId = FaceNativeBridge.OOOOoooOOOOOO00(cm.b(1542712696))
                    sdkVersion = LivenessSdk.getSDKVersion()
                    // When parsing fails, platform is 0, and 0 is replaced by 1, so mode is
                    // never 0.
                    mode = if (platform != 0) platform else 1
                    userId = ai.advance.sdk.GuardianSdk.getUserId()
                    deviceId = ai.advance.event.DeviceIdentity.getDeviceId(controller.context)
                    bizType = FaceNativeBridge.O0o00OOooo00oOOo0()
                    extra = deviceAndNetInfo
                    debug = FaceNativeBridge.oOoOoOo0000()
                    label = FaceNativeBridge.O0OO0oOo0o0o000(app.liveness.EventType.SHENCE.name)
                    category = FaceNativeBridge.O0OO0oOo0o0o000(app.liveness.EventType.LOG.name)
                    source = FaceNativeBridge.O0OO0oOo0o0o000(app.liveness.EventType.CRASH.name)
                    this.sessionId = FaceNativeBridge.O0OO0oOo0o0o000(app.liveness.EventType.MIXED_EVENT.name)
                }
            )
            // The new request is stored only after the telemetry session has started and before
            // the detector is constructed.
            SdkConfig.setConfig(detectionConfig)

            // 未设置用户ID时输出提示
            if (TextUtils.isEmpty(ai.advance.sdk.GuardianSdk.getUserId())) {
                val uploadStr = FaceNativeBridge.OOOOoooOOOOOO00(cm.b(391704956))
                if (DebugConfig.logEnabled && !TextUtils.isEmpty(uploadStr)) {
                    Log.w(JsonUtil.tag() + cm.b(1000843183), uploadStr)
                }
            }
            // Start-up telemetry is tracked in this order: TaskDispatcher(27), the pre-start
            // snapshot, then a ConfigChangeEvent carrying the current resource configuration.
            SdkTelemetryReporter.getInstance().track(TaskDispatcher(27))
            SdkTelemetryReporter.getInstance().track(
                CameraStopTask(sessionId, livenessId, sessionTag, errorCode)
            )
            controller.context.resources.configuration.let {
                SdkTelemetryReporter.getInstance().track(
                    ConfigChangeEvent(controller, 7, it)
                )
            }

            // 在事件回调后启动检测
            controller.detector = LivenessController(controller.context as Activity, controller, controller.sessionLogger, bridge)
            // finishCollecting is called right after the detector is built. The bridge handed to
            // it was created with this view as its listener.
            controller.detector?.finishCollecting()
        }
    }


    /**
     * Stops the preview and camera, drops pending main-handler work, finishes and clears the
     * detector, then calls stopCameraAndRun on the preview. The time from just before stopPreview
     * to just before stopCameraAndRun is tracked as a TimingResultBuilder. Does nothing while
     * liveness is null.
     */
    fun stopLiveness() {
        // 重置状态
        liveness?.let { preview ->

            SdkTelemetryReporter.getInstance().track(FaceNativeBridge.OOOOoooOOOOOO00(cm.b(809041709)))

            val destroyStartTime = System.currentTimeMillis()

            val controller = preview.cameraPreview
            controller.stopPreview()
            controller.closeCamera(null)
            val handler = controller.mainHandler
            handler.removeCallbacksAndMessages(null)
            val detector = controller.detector
            if (detector != null) {
                detector.finishLiveness()
                // Clearing the detector lets the next startLiveness build a new one.
                controller.detector = null
            }
            // The handler is cleared a second time so that anything posted to it while
            // finishLiveness ran is dropped as well.
            handler.removeCallbacksAndMessages(null)

            val destroyEndTime = System.currentTimeMillis()
            preview.stopCameraAndRun(FaceNativeBridge.OOOOoooOOOOOO00(cm.b(232086430)), null)
            SdkTelemetryReporter.getInstance().track(
                TimingResultBuilder(destroyStartTime, destroyEndTime)
            )
        }
    }

    // 播放动作音频
    fun playActionSound(action: LivenessAction?) {
        // 只处理指定的四个动作，忽略其他动作
        if (action == null || (action != LivenessAction.POS_YAW && action != LivenessAction.BLINK &&
                    action != LivenessAction.MOUTH && action != LivenessAction.SILENT)) {
            // Any other action, and null, ends here with no sound and no channel call. Past this
            // point action is non-null, which the action.name use further down relies on.
            return
        }
        
        // 只在 config 不为 null 时处理音频播放
        sessionConfig?.let { config ->
            liveness?.let { preview ->
                val soundRawId = if (config.soundStyle == cm.b(655936858)) {
                    // 动作
                    when (action) {
                        // The first set of raw resource ids is used when soundStyle equals one
                        // fixed string. The -1 branches are never reached because of the action
                        // filter at the top.
                        LivenessAction.POS_YAW -> 2131689479      // "请摇头"
                        LivenessAction.BLINK -> 2131689475     // "请眨眼"
                        LivenessAction.MOUTH -> 2131689473        // "请张嘴"
                        LivenessAction.SILENT -> 2131689477        // "请保持静默"
                        else -> -1
                    }
                } else {
                    // 默认
                    when (action) {
                        LivenessAction.POS_YAW -> 2131689478      // 摇头
                        LivenessAction.BLINK -> 2131689474     // 眨眼
                        LivenessAction.MOUTH -> 2131689472        // 张嘴
                        LivenessAction.SILENT -> 2131689476         // 专注
                        else -> -1
                    }
                }
                val logMessage = buildString {
                    append(cm.b(1600426521))
                    append(soundRawId)
                    append(cm.b(1980170493))
                    append(preview.cameraPreview.soundPlayEnabled)
                    append(cm.b(2020016728))
                }
                Log.d(cm.b(1008655392), logMessage)
                // The chosen id is set on the preview before playSound, and setSoundEnabled later
                // replays whichever id was set last.
                preview.setSoundRawId(soundRawId)
                preview.playSound()
            }
        }

        // The action name is sent to the channel even when sessionConfig or liveness is null and
        // no sound was played.
        plugin?.let { eventCallback ->
            val channel = (eventCallback.target as LivenessPlatformView).channel
            channel.invokeMethod(cm.b(595540868), action.name)
            Log.d(cm.b(224060243), cm.b(611909305) + action.name)
        }

    }

    // 更新进度条
    fun updateProgress(action: LivenessAction?) {
        // Each flag only ever turns on, so repeating an action, or passing INIT or SILENT, leaves
        // the count unchanged.
        if (action == LivenessAction.POS_YAW) {
            if (!posYawDone) {
                posYawDone = true
            }
        } else if (action == LivenessAction.MOUTH) {
            if (!mouthDone) {
                mouthDone = true
            }
        } else if (action == LivenessAction.BLINK) {
            if (!blinkDone) {
                blinkDone = true
            }
        }

        // Progress is the share of the three actions done, truncated to a whole percent: one done
        // gives 0.333 and 33, two give 66, and three give 100.
        val doneCount = listOf(posYawDone, mouthDone, blinkDone).count { it }
        val progress = doneCount / 3f
        val percent = (progress * 100).toInt()

        val suffix = cm.b(692506391)
        val TAG = cm.b(658702333)
        Log.d(TAG, buildString {
            append(cm.b(735731593)); append(doneCount); append(suffix)
        })
        Log.d(TAG, buildString {
            append(cm.b(159097780)); append(action?.name); append(suffix)
        })
        Log.d(TAG, buildString {
            append(cm.b(1449312588)); append(percent); append(suffix)
        })
        // The truncated percent is sent back as a fraction, so two done actions arrive as 0.66
        // rather than 0.667.
        plugin?.let { eventCallback ->
            val channel = (eventCallback.target as LivenessPlatformView).channel

            // 0.0 - 1.0 表示 0%~100%
            channel.invokeMethod(cm.b(246095689), percent / 100.0)
            Log.d(cm.b(815818553), cm.b(1493306540) + percent)
        }
    }

    // 更新帧状态
    fun notifyFrameState(action: LivenessAction?, tip: FrameTip?) {
        // A null tip returns right after this log. Only FrameTip.OK plays the action's sound and
        // advances progress; every other tip, including the other OK variants, is forwarded to the
        // channel by name.
        Log.d(cm.b(1756751356), cm.b(1302331275) + action)
        liveness?.let { preview ->
            preview.cameraPreview.let {

                when (tip ?: return) {
                    FrameTip.OK -> {
                        playActionSound(action)
                        updateProgress(action)
                    }

                    else -> plugin?.let { eventCallback ->
                        val channel = (eventCallback.target as LivenessPlatformView).channel
                        channel.invokeMethod(cm.b(118506884), tip.name)
                        Log.d(cm.b(1996563607), cm.b(1968510776) + tip.name)
                    }
                }


            }
        }
    }

    /**
     * A failed init only reaches the log at the end. A successful one clears the action flags and
     * reports progress before the preview is rescaled.
     */
    override fun onDetectorInitComplete(initSuccess: Boolean, errorNo: String, errorMsg: String) {
        if (initSuccess) {
            notifyFrameState(null, null)
            // 首帧回调后更新进度条
            posYawDone = false
            mouthDone = false
            blinkDone = false
            // INIT sets no flag, so with the flags just cleared this reports 0 percent to the
            // channel.
            updateProgress(LivenessAction.INIT)

            // After this log, the scale is applied at once and again from a posted task. That task
            // runs after the current main-thread message, so it also covers a layout that had not
            // finished yet.
            Log.d(cm.b(82873418), cm.b(78136126))

            // 在首帧回调后调整预览缩放
            adjustPreviewScale()

            // 使用post再次调整
            post { adjustPreviewScale() }
        }

        // Logged only when a plugin is attached, as in onDetectorInitStart.
        plugin?.let {
            Log.d(cm.b(2068447960), cm.b(556332566) + initSuccess)
        }


    }

    override fun onDetectorInitStart() {
        plugin?.let {
            Log.d(cm.b(1787433093), cm.b(1346120665))
        }
    }

    /**
     * Tells the channel that face data upload has begun, passing no arguments.
     */
    override fun onUploadFaceDataStart() {
        Log.d(cm.b(269990286), cm.b(913363520))
        plugin?.let { eventCallback ->
            Log.d(cm.b(1718732687), cm.b(1625641165))
            val channel = (eventCallback.target as LivenessPlatformView).channel
            channel.invokeMethod(cm.b(1803150050), null)
            
        }
    }

    /**
     * Passes the flag to the preview. When enabling, it also replays at once the sound id last set
     * by playActionSound.
     */
    fun setSoundEnabled(enabled: Boolean) {
        liveness?.let { preview ->
            preview.setSoundPlayEnable(enabled)
            val logMessage = buildString {
                append(cm.b(1399614882))
                append(enabled)
                append(cm.b(1613941860))
                append(preview.cameraPreview.soundPlayEnabled)
                append(cm.b(293064283))
            }
            Log.d(cm.b(1755514542), logMessage)
            // 如果启用声音，立即播放一次
            if (enabled) {
                preview.playSound()
            }
            
        }
    }

    /**
     * Has no effect while sessionConfig is null; the value is read when startLiveness builds its
     * request.
     */
    fun setSignatureId(signatureId: String) {
        sessionConfig?.signatureId = signatureId
    }

    /**
     * Same rule as setSignatureId: ignored without a sessionConfig and read at the next
     * startLiveness.
     */
    fun setLivenessType(type: LivenessType) {
        sessionConfig?.livenessType = type
    }

    /**
     * Left empty, so remaining-time updates are not passed on to the channel.
     */
    override fun onActionRemainingTimeChanged(timeMs: Long) {
        // 动作剩余时间变化时的回调，可用于更新UI
    }

    /**
     * Stops the platform view's timer and reports the failure. One error name is reported through
     * a separate call with true; every other one is sent by its enum name.
     */
    override fun onDetectionFailed(code: DetectionError, stage: DetectionStage) {
        Log.d(cm.b(1094637949), cm.b(1382800321) + code + cm.b(2103205) + stage + cm.b(1224428355))
        plugin?.let { eventCallback ->
            val errorCode = code.name
            val platformView = eventCallback.target as LivenessPlatformView
            platformView.timerRunning = true
            platformView.cancelTimer()
            val channel = platformView.channel

            when (errorCode) {
                cm.b(400422508) ->
                    channel.invokeMethod(cm.b(1836142886), true)

                else -> channel.invokeMethod(cm.b(1542795132), errorCode)
            }
        }
    }

    /**
     * Maps the detector's capture state to a FrameTip, with several states sharing one tip. A null
     * state gives a null tip, which notifyFrameState ignores after logging.
     */
    override fun onDetectionFrameStateChanged(stage: DetectionStage?, state: CaptureState?) {
        val action = stage.toLivenessAction()
        val tip = when (state) {
            null -> null
            CaptureState.CaptureSuccess, CaptureState.OK -> FrameTip.OK
            CaptureState.FaceNull -> FrameTip.FACEMISSING
            CaptureState.FaceIsLarge -> FrameTip.FACELARGE
            CaptureState.FaceIsSmall -> FrameTip.FACESMALL
            CaptureState.FaceNotCenter -> FrameTip.FACENOTCENTER
            CaptureState.FaceNotFrontal -> FrameTip.FACENOTFRONTAL
            CaptureState.FaceNotStill -> FrameTip.FACENOTSTILL
            CaptureState.ActionFail -> FrameTip.CHECK_FACE_FRONTAL
            CaptureState.DoorFail -> FrameTip.WARN_MULTIPLEFACES
            CaptureState.EyeOcclusion, CaptureState.WARN_EYE_OCCLUSION -> FrameTip.WARN_EYE_OCCLUSION
            CaptureState.FaceOcclusion -> FrameTip.WARN_FACE_OCCLUSION
            CaptureState.MouthOcclusion, CaptureState.WARN_MOUTH_OCCLUSION -> FrameTip.WARN_MOUTH_OCCLUSION
            CaptureState.WARN_FACEACTION, CaptureState.FACECAPTURE -> FrameTip.FACECAPTURE
            CaptureState.WARN_FACEINACTION -> FrameTip.FACEINACTION
            CaptureState.OK_ACTIONDONE -> FrameTip.OK_ACTIONDONE
            CaptureState.V2_FACEMULTIPLE, CaptureState.ERROR_MULTIPLEFACES -> FrameTip.ERROR_MULTIPLEFACES
            CaptureState.V2_FACENULL, CaptureState.ERROR_FACEMISSING -> FrameTip.ERROR_FACEMISSING
            CaptureState.CapturingCommonFailWithHighMotion, CaptureState.ERROR_MUCHMOTION -> FrameTip.ERROR_MUCHMOTION
            CaptureState.OK_FACECOUNTING -> FrameTip.OK_COUNTING
            CaptureState.OK_DEFAULT -> FrameTip.OK_DEFAULT
            CaptureState.WARN_MOTION -> FrameTip.WARN_MOTION
            CaptureState.WARN_INTENSERIGHT -> FrameTip.WARN_LARGE_YAW
            CaptureState.RIGHT -> FrameTip.WARN_FACE_BIAS_RIGHT
            CaptureState.LEFT -> FrameTip.WARN_FACE_BIAS_LEFT
            CaptureState.TOP -> FrameTip.WARN_FACE_BIAS_UP
            CaptureState.BOTTOM -> FrameTip.WARN_FACE_BIAS_BOTTOM
            CaptureState.WARN_WEAKLIGHT -> FrameTip.WARN_WEAKLIGHT
            CaptureState.WARN_INTENSELIGHT -> FrameTip.WARN_TOOLIGHT
            CaptureState.BLINK -> FrameTip.PLEASE_BLINK
            CaptureState.MOTION_INTENSE -> FrameTip.MOVE_TOO_FAST
            CaptureState.WARN_LOWCONTRAST -> FrameTip.WARN_LOW_CONTRAST
            CaptureState.WARN_NOTCONTINUOUSE -> FrameTip.WARN_NOT_CONTINEOUS
            CaptureState.WARN_EYECLOSE -> FrameTip.WARN_EYE_CLOSED
            CaptureState.WARN_MOUTHOPEN -> FrameTip.WARN_MOUTH_OPEN
            CaptureState.ERROR_FACEOCCLUTION -> FrameTip.ERROR_FACE_OCCLUSION
            CaptureState.UNKNOWN -> FrameTip.UNKNOWN
        }

        notifyFrameState(action, tip)
    }

    //当前帧动作出现变化的时候的回调
    override fun onLivenessStageChanged(stage: DetectionStage?) {
        // Each stage change plays the action's sound and advances progress, the same work an OK
        // frame does in notifyFrameState.
        val action = stage.toLivenessAction()
        playActionSound(action)
        updateProgress(action)
    }

    /**
     * Reads the outcome from FaceSdk, and both paths stop the platform view's timer before calling
     * the channel. Success sends the signatureId from the platform view's config, not from
     * sessionConfig. Failure sends a map holding the error code and message.
     */
    override fun onUploadFaceDataComplete() {
        Log.d(cm.b(791446486), cm.b(15544948))
        val eventId = FaceSdk.getEventId()
        val success = FaceSdk.isSuccess()
        val logTag = cm.b(1025004707)
        if (success) {
            // 人脸录入成功
            val livenessId = FaceSdk.getLivenessId()
            plugin?.let { eventCallback ->
                val platformView = eventCallback.target as LivenessPlatformView
                Log.d(logTag, cm.b(1632662069) + platformView.config.signatureId + cm.b(1026197483) + eventId!! + cm.b(1455646480) + livenessId!!)
                platformView.timerRunning = true
                platformView.cancelTimer()

                val signatureId = platformView.config.signatureId
                platformView.channel.invokeMethod(cm.b(248704489), signatureId)

            }
        } else {
            // 人脸录入失败
            val errorCode = FaceSdk.getErrorCode()
            val errorMsg = FaceSdk.getErrorMsg()
            plugin?.let { eventCallback ->
                val errorCodeKey = cm.b(1689599804)
                val platformView = eventCallback.target as LivenessPlatformView
                Log.d(logTag, cm.b(703198672) + platformView.config.signatureId + cm.b(1399766752) + errorCode!! + cm.b(314313028) + errorMsg)
                platformView.timerRunning = true
                platformView.cancelTimer()

                val resultMap = mapOf(
                    errorCodeKey to errorCode,
                    cm.b(836505820) to errorMsg
                )
                platformView.channel.invokeMethod(cm.b(1586721524), resultMap)
            }
        }
    }

}
