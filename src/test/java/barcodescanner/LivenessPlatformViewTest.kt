package barcodescanner

import android.content.Intent
import android.hardware.Camera
import app.engine.DartMessenger
import app.liveness.FaceSdk
import app.liveness.LivenessController
import app.parcel.LaunchActivity
import app.parcel.cm
import app.sdk.views.LivenessEventBridge
import detection.CaptureState
import detection.DetectionStage
import face.liveness.view.FaceLivenessView
import model.LivenessType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import start.HostSetup
import start.LivenessViewJobs

@RunWith(RobolectricTestRunner::class)
class LivenessPlatformViewTest {
    private lateinit var activity: LaunchActivity
    private lateinit var messenger: DartMessenger

    @Before
    fun launch() {
        LivenessViewJobs.ovalColours(true)
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        activity = HostSetup.launch(Intent()).create().start().resume().get()
        messenger = activity.engine.executor.messenger
    }

    /** The view as Dart creates it; its start of the SDK set the native config, which the session's telemetry needs a biz type in. */
    private fun view(id: Int, params: Map<String, Any?>) =
        (activity.engine.platformViews.create(activity, cm.b(1351633496), id, params) as LivenessPlatformView)
            .also { LivenessViewJobs.nativeConfig("O0o00OOooo00oOOo0" to "biz-1") }

    private fun call(method: String, args: Any? = null) = messenger.call("face_liveness_view", method, args).reply

    private fun toDart() = messenger.toDart.filter { it.channel == "face_liveness_view" }.map { "${it.method} ${it.arguments}" }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 250) if (done()) return else Thread.sleep(20).also { ShadowLooper.idleMainLooper() }
    }

    private fun refused() = waitFor { FaceSdk.getErrorCode()?.startsWith("AUTH_NETWORK_ERROR") == true }

    @Test
    fun dartSetsTheViewUpAndTheLicenceRefusesItsStartUntilTheTimeout() {
        val platformView = view(1, mapOf("signatureId" to "sig-1", "userId" to "user-1", "timeout" to 2000))
        val preview = (platformView.view as FaceLivenessView).liveness!!.cameraPreview
        assertEquals("success(null)", call("setSoundEnabled", false))
        assertFalse(preview.soundPlayEnabled)
        call("setSoundEnabled", true)
        assertTrue(preview.soundPlayEnabled)
        call("setSignatureId", "sig-2")
        call("setLivenessType", "SILENT")
        assertEquals(listOf("sig-2", LivenessType.SILENT), listOf(platformView.config.signatureId, platformView.config.livenessType))

        assertEquals("success(null)", call("startLiveness"))
        refused()
        assertNotNull(preview.detector)
        assertEquals("the refusal is only logged", emptyList<String>(), toDart())
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("timeout 2000"), toDart())
        assertEquals("success(null)", call("stopLiveness"))
        assertNull(preview.detector)
        assertEquals("notImplemented", call("other"))
    }

    @Test
    fun behindTheAuthTheSessionSendsActionProgressFailureTipsAndResultToDart() {
        val face = view(2, mapOf("signatureId" to "sig-3", "userId" to "user-1")).view as FaceLivenessView
        val liveness = face.liveness!!
        val preview = liveness.cameraPreview
        fun session() {
            call("startLiveness")
            refused()
            (preview.detector as LivenessController).onSessionResult(0, 0, true, null, null, null)
            ShadowLooper.idleMainLooper()
        }
        val (action, progress, failure) = listOf(595540868, 246095689, 1542795132).map { cm.b(it) }
        session()
        assertEquals("the engine's bounds for the near step", .85f, liveness.overlayView.ellipseXMax)
        LivenessViewJobs.feed(preview, *Array(6) { LivenessViewJobs.frame(preview, true) }, LivenessViewJobs.frame(preview, false))
        waitFor { toDart().any { it.startsWith(failure) } }
        assertEquals(listOf("$progress 0.0", "$action BLINK", "$progress 0.33", "$failure FACEMISSING"), toDart().distinct())
        LivenessEventBridge(liveness, face).onDetectionFrameStateChanged(DetectionStage.BLINK, CaptureState.FaceIsSmall)
        assertEquals("${cm.b(118506884)} FACESMALL", toDart().last())
        LivenessEventBridge(liveness, face).onDetectionFrameStateChanged(DetectionStage.BLINK, CaptureState.TOP)
        assertEquals("a face too high is told so", "${cm.b(118506884)} WARN_FACE_BIAS_UP", toDart().last())

        call("stopLiveness")
        messenger.toDart.clear()
        session()
        LivenessViewJobs.feed(preview, *Array(9) { LivenessViewJobs.frame(preview, true) })
        waitFor { toDart().any { it.startsWith(cm.b(1586721524)) } }
        assertEquals("${cm.b(1803150050)} null", toDart()[toDart().size - 2])
        assertTrue(toDart().last(), toDart().last().startsWith("${cm.b(1586721524)} {${cm.b(1689599804)}=UPLOAD_IMAGE_DATA_NETWORK_ERROR"))
        call("stopLiveness")
    }

    @Test
    fun behindTheAuthAnUploadAnswerSendsTheSignatureIdToDartAndCancelsTheTimeout() {
        val platformView = view(3, mapOf("signatureId" to "sig-4", "userId" to "user-1", "timeout" to 2000))
        call("startLiveness")
        refused()
        LivenessViewJobs.upload((platformView.view as FaceLivenessView).liveness!!.cameraPreview.detector as LivenessController, "{}")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(listOf("${cm.b(248704489)} sig-4"), toDart())
        call("stopLiveness")
    }
}
