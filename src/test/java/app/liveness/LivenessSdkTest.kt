package app.liveness

import android.app.ActivityManager
import android.graphics.Bitmap
import android.hardware.Camera
import app.parcel.StringTable
import app.sdk.FaceNativeBridge
import detection.CaptureState
import detection.DetectionError
import detection.DetectionStage
import device.DeviceType
import imaging.BitmapCompressor
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import settings.DetectionRequest
import settings.ExtendedInitOptions
import settings.InitOptions
import start.HostSetup
import start.LivenessJobs

@RunWith(RobolectricTestRunner::class)
class LivenessSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        FaceSdk.clearCache()
        FaceNativeBridge.applyConfig("{}")
        FaceNativeBridge.logStep(null)
        ReflectionHelpers.setStaticField(SdkConfig::class.java, "config", null)
        BitmapCompressor.cachedCameraId = null
        LivenessSdk.setDeviceType(DeviceType.Phone)
        ShadowCamera.clearCameraInfo()
    }

    private fun nativeInfo() = JSONObject(FaceNativeBridge.getNativeInfo())

    private fun cameras(vararg facing: Int) = facing.forEachIndexed { id, f ->
        ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = f })
    }

    @Test
    fun initReportsTheMarketOfEachCodeAndRejectsTheOthers() {
        HostSetup.services(app)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4294967296 })
        val markets = (1..21).map { code ->
            LivenessSdk.init(InitOptions().apply { this.code = code }, app)
            nativeInfo().getString("reportInit").split("|")
        }
        assertEquals(21, markets.map { it[2] }.toSet().size)
        assertEquals(StringTable.get(171784717), markets[0][2])
        assertEquals(listOf(true), markets.withIndex().filter { it.value[4] == "true" }.map { it.index == 10 })
        assertEquals("4194304", markets[0][8])
        assertEquals(LivenessSdk.getSDKVersion(), markets[0][5])
        assertEquals(app.packageName, markets[0][10])
        assertSame(app, ai.advance.sdk.GuardianSdk.getApplicationContext())
        assertFalse(nativeInfo().has("logStep"))

        LivenessSdk.init(ExtendedInitOptions().apply { code = 2 }, app)
        assertEquals(StringTable.get(1675995956), nativeInfo().getString("logStep"))
        for (code in listOf(0, 22)) {
            assertThrows(NullPointerException::class.java) { LivenessSdk.init(InitOptions().apply { this.code = code }, app) }
        }
    }

    @Test
    fun deviceSupportAndTheCameraOfEachType() {
        assertFalse(LivenessSdk.isDeviceSupportLiveness())
        assertEquals(ReportCode.DEVICE_NOT_SUPPORT.name, FaceSdk.getErrorCode())
        FaceSdk.clearCache()
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT)
        assertTrue(LivenessSdk.isDeviceSupportLiveness())
        assertNull(FaceSdk.getErrorCode())

        BitmapCompressor.cachedCameraId = null
        assertEquals("the default request takes the front camera", 1, LivenessSdk.getCameraId())
        SdkConfig.setConfig(DetectionRequest().apply { cameraType = 2 })
        assertEquals(0, LivenessSdk.getCameraId())
        SdkConfig.setConfig(DetectionRequest().apply { cameraType = 1 })
        ShadowCamera.clearCameraInfo()
        assertEquals("the front camera is found once", 1, LivenessSdk.getCameraId())
        cameras(Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK)
        LivenessSdk.setDeviceType(DeviceType.Emulator)
        assertEquals("an emulator takes the default camera", 1, LivenessSdk.getCameraId())
        LivenessSdk.setDeviceType(DeviceType.Phone)
        SdkConfig.setConfig(DetectionRequest().apply { cameraType = 0 })
        assertThrows(NullPointerException::class.java) { LivenessSdk.getCameraId() }
    }

    @Test
    fun theLicenceIsRefusedAndThePlatformTakesUpTo200Characters() {
        assertEquals("refused", LivenessSdk.setLicenseAndCheck("any licence"))
        assertEquals(StringTable.get(1663424212), nativeInfo().getString("logStep"))

        LivenessSdk.setPluginPlatform("p".repeat(200))
        assertEquals(200, FaceNativeBridge.getPluginPlatform().length)
        LivenessSdk.setPluginPlatform("flutter")
        LivenessSdk.setPluginPlatform("p".repeat(201))
        assertEquals("flutter", FaceNativeBridge.getPluginPlatform())
        assertThrows(NullPointerException::class.java) { LivenessSdk.setPluginPlatform(null) }
    }

    @Test
    fun sdkConfigKeepsTheRequestAndPushesItsPartsToTheNativeSide() {
        val first = SdkConfig.getConfig()
        assertNotSame("an unset config is a new default each time", first, SdkConfig.getConfig())
        assertEquals(listOf(1, 600, 420, 10000, 50000, 50000), with(first) {
            listOf(cameraType, pictureSize, thumbnailSize, actionTimeoutMillis, sessionTimeoutMillis, uploadTimeoutMillis)
        })
        assertFalse(first.options.enabled)

        FaceNativeBridge.setChannel("old")
        FaceNativeBridge.setRegion("old")
        val request = DetectionRequest().apply { sessionTag = "checkout"; debugMode = true; theme = "dark" }
        SdkConfig.setConfig(request)
        assertSame(request, SdkConfig.getConfig())
        val info = nativeInfo()
        assertEquals("checkout", info.getString("setSessionTag"))
        assertEquals("dark", info.getString("setTheme"))
        assertTrue(FaceNativeBridge.isDebugEnabled())
        assertFalse(info.has("setChannel") || info.has("setRegion"))
        SdkConfig.setConfig(DetectionRequest())
        assertFalse(FaceNativeBridge.isDebugEnabled())
    }

    @Test
    fun faceSdkReturnsWhatTheSessionStoredUntilTheCacheIsCleared() {
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val silent = byteArrayOf(5, 6)
        FaceNativeBridge.recordFrames(jpeg, null, null, 1L, DetectState.NEAR_FACE_CAPTURE.name)
        FaceNativeBridge.recordFrames(silent, jpeg, byteArrayOf(7), 2L, DetectState.SILENT_FACE_CAPTURE.name)
        FaceNativeBridge.applyConfig("{\"O0OOOoOooo\":true}")
        DetectConfig.reportData(byteArrayOf(1), 1000L, 0)
        DetectConfig.reportData(byteArrayOf(2), 2500L, 1500)
        File(app.filesDir, "clip.mp4").writeBytes(jpeg)
        FaceNativeBridge.O0oo0oO0o0o0o0("clip.mp4")

        assertEquals(40, FaceSdk.getNearBitmap().width)
        assertArrayEquals("without a distant capture the silent one is the liveness image", silent,
            android.util.Base64.decode(FaceSdk.getLivenessBase64Str(), 0))
        assertEquals(30, FaceSdk.getCameraOriginalBitmap().height)
        assertEquals("Bw==", FaceSdk.getFullFaceBase64Image())
        assertNull("bytes that are no image give no bitmap", FaceSdk.getFullFaceImageBitmap())
        assertEquals(listOf(Triple("AQ==", 1000L, false), Triple("Ag==", 2500L, true)),
            FaceSdk.getAuditImageList().map { Triple(it.base64, it.timestamp, it.delayed) })
        assertEquals(File(app.filesDir, "clip.mp4"), FaceSdk.getVideoFile(app))

        FaceNativeBridge.buildFacePostData("en", "{}", "face")
        FaceNativeBridge.recordResult("{}", System.currentTimeMillis())
        assertTrue(FaceSdk.isSuccess())
        assertEquals(FaceSdk.getEventId(), FaceSdk.getLivenessId())
        assertNotNull(FaceSdk.getTransactionId())
        assertTrue(FaceSdk.getUploadPictureCostMillSeconds() >= 0)

        FaceSdk.clearCache()
        assertNull(FaceSdk.getNearBase64Str())
        assertNull(FaceSdk.getLivenessBitmap())
        assertNull(FaceSdk.getVideoFile(app))
        assertTrue(FaceSdk.getAuditImageList().isEmpty())
        assertFalse(FaceSdk.isSuccess())

        FaceSdk.setErrorCode(DetectionError.TIMEOUT)
        FaceSdk.setErrorMsg("too slow")
        FaceNativeBridge.recordResult("{}", System.currentTimeMillis())
        assertEquals(listOf("TIMEOUT", "too slow", "false"), listOf(FaceSdk.getErrorCode(), FaceSdk.getErrorMsg(), FaceSdk.isSuccess().toString()))
        assertNull(FaceSdk.getLivenessId())
    }

    @Test
    fun detectConfigReadsTheNativeConfigOnlyBehindItsGate() {
        FaceNativeBridge.applyConfig("{\"OoOOOoO00\":{\"97121341\":0.5},\"oOoOoOo00o0\":{\"X-App\":\"demo\"}}")
        assertNull(DetectConfig.getConfigMap())
        assertEquals(-1f, DetectConfig.getQualityThreshold())
        DetectConfig.reportData(byteArrayOf(1), 1L, 0)
        assertEquals(0, FaceSdk.getAuditImageList().size)

        FaceNativeBridge.applyConfig("{\"O0OOOoOooo\":true,\"OoOOOoO00\":{\"97121341\":0.5,\"461354202\":true},\"oOoOoOo00o0\":{\"X-App\":\"demo\"}}")
        assertEquals(0.5f, DetectConfig.getQualityThreshold())
        assertTrue(DetectConfig.getScoreThreshold().isNaN())
        assertTrue(DetectConfig.isSilentEnabled())
        assertFalse(DetectConfig.isFeatureEnabled())
        assertEquals(mapOf("X-App" to "demo", StringTable.get(1193524072) to java.util.Locale.getDefault().toString()), DetectConfig.getConfigMap())
        repeat(12) { DetectConfig.reportData(byteArrayOf(1), it.toLong(), 0) }
        assertEquals(settings.DetectionOptions.MAX_REPORT_COUNT, FaceSdk.getAuditImageList().size)
    }

    private fun analyse(face: IntArray?) = LivenessResult(FaceNativeBridge.oO0ooO(LivenessJobs.frame(face), 300, 300))

    @Test
    fun livenessResultParsesThePerFrameAnswerThroughTheFlow() {
        val face = intArrayOf(100, 80, 200, 220)
        val missing = analyse(null)
        assertEquals(CaptureState.ERROR_FACEMISSING, missing.errorCode)
        assertEquals(DetectionError.FACEMISSING, missing.mapErrorCode())
        assertNull(missing.faceConfig)
        assertFalse(missing.finished)

        val first = analyse(face)
        assertEquals(CaptureState.OK, first.errorCode)
        assertEquals(DetectionError.UNDEFINED, first.mapErrorCode())
        assertEquals(DetectState.NEAR_FACE_CAPTURE, first.currentStage)
        assertEquals(DetectionStage.INIT, first.currentLiveness)
        assertTrue(first.bestFrame && first.notifyEnabled && first.isLive && !first.isReady)
        assertEquals(101f * 141 / 90000, first.score, 1e-4f)
        assertEquals("error_facemissing", missing.statusName)
        with(first.faceConfig) {
            assertEquals(android.graphics.RectF(100f, 80f, 200f, 220f), faceRect)
            assertEquals(200f, brightness)
            assertEquals(0f, blurScore)
            assertTrue(leftEyeRect.right < rightEyeRect.left && mouthRect.top > leftEyeRect.bottom)
            assertEquals(5, landmarks.size)
        }
        analyse(face)
        val captured = analyse(face)
        assertTrue(captured.isReady)
        assertEquals(DetectState.DISTANT_FACE_CAPTURE, captured.nextStage)

        repeat(3) { analyse(face) }
        val blinking = analyse(face)
        assertEquals(DetectionStage.BLINK, blinking.currentLiveness)
        analyse(face)
        val done = analyse(face)
        assertEquals(DetectionStage.FINAL, done.nextLiveness)
        assertTrue(done.isFinal)

        FaceSdk.clearCache()
        repeat(6) { analyse(face) }
        val lost = analyse(null)
        assertTrue("losing the face while blinking ends the flow", lost.finished)
        assertEquals(DetectionStage.BLINK, lost.currentLiveness)
    }

    @Test
    fun resultParsersKeepTheirDefaultsForMissingOrBadFields() {
        val empty = LivenessResult("{\"${StringTable.get(763384181)}\":\"NOT_A_STATE\"}")
        assertNull("an unknown state leaves the code unset", empty.errorCode)
        assertNull("a missing stage stops the parse", empty.currentStage)
        assertNull(LivenessResult("not json").rawJson)

        val face = FaceDetectResult(JSONObject().put(StringTable.get(1279314757), org.json.JSONArray("[1,2,3]"))
            .put(StringTable.get(745384941), org.json.JSONArray("[1,2,3]")))
        assertTrue(face.qualityScore.isNaN())
        assertEquals("no face box: the parse stops before the eyes", null, face.leftEyeRect)
        val odd = FaceDetectResult(JSONObject().put(StringTable.get(1113594486), org.json.JSONArray("[1,2,3,4]"))
            .put(StringTable.get(1279314757), org.json.JSONArray("[1,2,3]")).put(StringTable.get(745384941), org.json.JSONArray("[1,2,3]")))
        assertNull("an eye needs four values", odd.leftEyeRect)
        assertNull("landmarks need pairs", odd.landmarks)
        assertEquals(4f, odd.faceRect.bottom)
    }
}
