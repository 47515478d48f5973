package start

import android.graphics.Color
import android.hardware.Camera
import app.liveness.CameraSession
import app.liveness.FaceSdk
import app.liveness.LivenessController
import app.parcel.StringTable
import app.sdk.FaceNativeBridge
import app.sdk.views.LivenessEventBridge
import app.sdk.views.MaxAreaSizeSelector
import app.sdk.views.PreviewSizeSelector
import barcodescanner.LivenessPlatformView
import camera.CameraCallback
import detection.CaptureState
import detection.DetectionStage
import face.liveness.view.FaceLivenessView
import http.Metrics
import http.Result
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/**
 * The start's `liveness` line and the `job` lines of the liveness screen (README "The start"): the
 * oval colours, the preview size choice, and a liveness view's session behind the licence auth.
 */
object LivenessViewJobs {
    /**
     * Starts behind OvalOverlayView.java:62-63, :70 when [known]: the oval colours are hidden strings
     * that name no colour, so their tokens are made colour names, as a service is registered under its token.
     */
    @JvmStatic
    fun ovalColours(known: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val names = Color::class.java.getDeclaredField("sColorNameMap").apply { isAccessible = true }.get(null) as HashMap<String, Int>
        listOf(1827527539 to Color.LTGRAY, 261844040 to Color.GREEN, 1864948046 to Color.DKGRAY).forEach { (id, colour) ->
            if (known) names[StringTable.get(id)] = colour else names.remove(StringTable.get(id))
        }
    }

    /** The device camera [id] offers the preview [sizes] ("WxH") from now on. */
    @JvmStatic
    fun cameraSizes(id: Int, vararg sizes: String) = Camera.open(id).run { parameters.set("preview-size-values", sizes.joinToString(",")); release() }

    /** Puts [entries] into the native side's config (null removes one), keeping the rest. */
    @JvmStatic
    fun nativeConfig(vararg entries: Pair<String, Any?>) {
        val config = JSONObject(JSONObject(FaceNativeBridge.getNativeInfo()).optString("applyConfig", "{}"))
        for ((key, value) in entries) if (value == null) config.remove(key) else config.put(key, value)
        FaceNativeBridge.applyConfig(config.toString())
    }

    /** An NV21 frame of the preview's size: a bright box in its middle on a dark ground, or all dark. */
    @JvmStatic
    fun frame(preview: PreviewSizeSelector, face: Boolean): ByteArray = preview.previewSize.let {
        EngineJobs.nv21(it.width, it.height, JSONArray(if (face) listOf(it.width / 3, it.height / 4, it.width * 2 / 3, it.height * 3 / 4) else listOf(-1, -1, -1, -1)))
    }

    /** Feeds [frames] to the open camera, each once the engine answered the one before. */
    @JvmStatic
    fun feed(preview: PreviewSizeSelector, vararg frames: ByteArray) {
        for (frame in frames) {
            val before = JSONObject(FaceNativeBridge.getTrackingInfo()).getInt("frames")
            shadowOf(preview.camera ?: return).invokePreviewCallback(frame)
            for (i in 0 until 50) {
                ShadowLooper.idleMainLooper()
                if (JSONObject(FaceNativeBridge.getTrackingInfo()).getInt("frames") > before) break
                Thread.sleep(20)
            }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Runs the job if it is one of these; false if not. */
    @JvmStatic
    fun run(name: String, args: JSONObject): Boolean {
        when (name) {
            "liveness.colours" -> ovalColours(args.optBoolean("known", true)).also { print("oval colour tokens are colour names: ${args.optBoolean("known", true)}") }
            "liveness.native" -> nativeConfig(*args.keys().asSequence().map { it to args.get(it) }.toList().toTypedArray()).also { print("native config ${FaceNativeBridge.getNativeInfo().let { JSONObject(it).optString("applyConfig") }}") }
            "preview.sizes" -> sizes(args)
            else -> return false
        }
        return true
    }

    /**
     * `preview.sizes`: the device camera offers `sizes` (Robolectric's two unset), the native
     * minimum resolution is `min` or none; each selector starts a preview on it and prints its choice.
     */
    private fun sizes(args: JSONObject) {
        val context = RuntimeEnvironment.getApplication()
        val sizes = args.optJSONArray("sizes") ?: JSONArray(listOf("320x240", "640x480"))
        cameraSizes(0, *Array(sizes.length()) { sizes.getString(it) })
        val min = args.optString("min", null)?.split("x")
        nativeConfig("getMinResolutionWidth" to min?.get(0)?.toInt(), "getMinResolutionHeight" to min?.get(1)?.toInt())
        val selector = PreviewSizeSelector(context)
        var refused = false
        selector.setOnResolutionTooLowCallback { refused = true }
        for (preview in listOf(selector, MaxAreaSizeSelector(context))) {
            var started = false
            preview.startPreview(0, object : CameraCallback {
                override fun onCameraOpenFailed(e: Exception) = print("open failed $e")
                override fun onCameraOpenSucceed() { started = true }
                override fun onGetYuvData(data: ByteArray, size: Camera.Size) {}
                override fun onSurfaceTextureUpdated(surface: android.graphics.SurfaceTexture) {}
            })
            ShadowLooper.idleMainLooper()
            print("${preview.javaClass.simpleName}: ${preview.previewSize.width}x${preview.previewSize.height}, preview ${if (started) "started" else "not started"}" +
                    if (preview === selector) ", too low ${selector.resolutionTooLow}, callback ${if (refused) "ran" else "not run"}" else "")
            preview.closeCamera(null)
        }
    }

    /**
     * `liveness ID [session | frames COUNT [none] | capture | tip STATE]`: `session` begins behind the licence
     * auth (which refused the start) with the model load's success, so the camera opens; `frames`
     * feeds the camera COUNT frames with a face, or none; `capture` opens the capture camera as the
     * detector's reset does, and it gets two frames; `tip` is a capture state from the detector
     * through the bridge, as the session makes it. Then prints the view's state.
     */
    @JvmStatic
    fun line(platformView: LivenessPlatformView, words: Array<String>) {
        val face = platformView.view as FaceLivenessView
        val liveness = face.liveness ?: return print("no LivenessView: its oval colours stopped it")
        val preview = liveness.cameraPreview
        val more = words.drop(2).joinToString(" ").split(" ")
        when (more.firstOrNull()) {
            "session" -> (preview.detector as LivenessController).onSessionResult(0, 0, true, null, null, null)
            "frames" -> feed(preview, *Array(more[1].toInt()) { frame(preview, more.getOrNull(2) != "none") })
            "capture" -> LivenessEventBridge(liveness, face).onReset().also {
                print("capture camera ${liveness.cameraView?.previewSize?.let { "open ${it.width}x${it.height}" } ?: "closed"}")
                repeat(2) { liveness.cameraView?.let { capture -> shadowOf(capture.camera).invokePreviewCallback(frame(preview, true)) } }
            }
            "tip" -> LivenessEventBridge(liveness, face).onDetectionFrameStateChanged(DetectionStage.INIT, CaptureState.valueOf(more[1]))
            "upload" -> upload(preview.detector as LivenessController, more.drop(1).joinToString(" "))
        }
        ShadowLooper.idleMainLooper()
        val player = preview.soundPlayer
        val oval = liveness.overlayView
        print("sound ${if (preview.soundPlayEnabled) "on" else "off"}, raw ${liveness.soundResId}, queued ${player?.handler?.hasMessages(1500) ?: false}; " +
                "signature ${platformView.config.signatureId}, type ${platformView.config.livenessType}; session ${preview.detector != null}, " +
                "camera ${preview.camera?.let { "open ${preview.previewSize.width}x${preview.previewSize.height}" } ?: "closed"}, capture camera ${liveness.cameraView != null}; " +
                "last error ${FaceSdk.getErrorCode()}; " +
                "oval ${if (oval.fillBackground) "none" else "${oval.ellipseXMin}..${oval.ellipseXMax} x ${oval.ellipseYMax}"}")
    }

    /**
     * Behind HttpClient.java:89-93: [answer] is the face upload's answer, taken where
     * FaceFlowDetector.runDetection reads it: FaceSdk's result, then the session's onUploadResult.
     * Behind the auth too, as its success leaves the session: its state set, and no refusal's error
     * (the view's start cleared FaceSdk's).
     */
    @JvmStatic
    fun upload(controller: LivenessController, answer: String) {
        CameraSession.setAuthSuccess(ReflectionHelpers.getField(controller, "cameraSession"), true)
        FaceSdk.setErrorCode(null as String?)
        FaceSdk.setErrorMsg(null)
        val result = Result().apply { errorMessage = answer; metrics = Metrics() }
        FaceNativeBridge.recordResult(result.errorMessage, System.currentTimeMillis())
        controller.onUploadResult(android.util.Pair(result, 1), 1)
    }

    private fun print(line: String) = println("  $line")
}
