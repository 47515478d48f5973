package app.liveness

import android.app.Activity
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaCodecInfo
import android.os.SystemClock
import app.parcel.StringTable
import app.sdk.FaceNativeBridge
import detection.DetectionStage
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import recorder.RecordSession
import start.EngineJobs
import start.EngineSession

/** The engine's jobs through a session as LivenessController joins its parts (start.EngineSession). */
@RunWith(RobolectricTestRunner::class)
class LivenessEngineTest {
    private val face = EngineJobs.frame(JSONArray(listOf(280, 100, 360, 200)))
    private val token = StringTable::get

    private fun request(blinkTimeout: Int) = SdkConfig.getConfig().apply { sessionTimeoutMillis = blinkTimeout }

    @Test
    fun cameraFramesGoThroughTheWorkersAndTheDetectorToTheStageStateResultAndTimeoutCallbacks() {
        val session = EngineSession("", null, true).open()
        repeat(6) { assertTrue(session.frame(face)) }
        assertFalse("an all-zero frame is dropped, so the blink step goes on", session.frame(EngineJobs.frame("zero")))
        repeat(3) { session.frame(face) }
        assertEquals(listOf("onDetectorInitComplete[true, ${token(276848904)}, ${token(276848904)}]", "onLivenessStageChanged[INIT]",
            "onEnabledChanged[true]", "onDetectionFrameStateChanged[INIT, OK]", "onPhaseChanged[NEAR_FACE_CAPTURE, DISTANT_FACE_CAPTURE]",
            "onLivenessStageChanged[BLINK]", "onPhaseChanged[DISTANT_FACE_CAPTURE, MOTION_DETECTION_EYE_BLINK]",
            "onLivenessStageChanged[FINAL]", "onUploadFaceDataStart"),
            session.take().filterNot { it.startsWith("onMessage") || it.startsWith("onActionRemaining") }.take(9))
        assertEquals(9, JSONObject(FaceNativeBridge.getTrackingInfo()).getInt("frames"))
        session.finish()

        val late = EngineSession("", request(300), true).open()
        repeat(6) { late.frame(face) }
        Thread.sleep(350)
        late.frame(face)
        assertEquals("onDetectionFailed[TIMEOUT, BLINK]", late.take().last())
        assertEquals("TIMEOUT", FaceSdk.getErrorCode())
        late.finish()
    }

    @Test
    fun detectionControllerPostsToTheMainLooperCountsDownTimesOutAndDebouncesCaptureStates() {
        val session = EngineSession("", request(1500), true)
        val machine = LivenessController.stateMachineOf(session.controller)
        machine.startStage(DetectionStage.BLINK)
        assertEquals("posted, not yet run", emptyList<String>(), session.take())
        session.settle()
        assertEquals(listOf("onLivenessStageChanged[BLINK]"), session.take())
        assertFalse(machine.accept(DetectionStage.BLINK))
        val remaining = mutableListOf<Long>()
        fun states(state: String, frames: Int): List<String> {
            repeat(frames) { machine.reportFrameResult(EngineJobs.analysed(state, DetectionStage.BLINK)) }
            session.settle()
            val calls = session.take()
            remaining += calls.filter { it.startsWith("onActionRemaining") }.map { it.substringAfter('[').dropLast(1).toLong() }
            return calls.filter { it.startsWith("onDetectionFrameStateChanged") }.map { it.substringAfter(", ").dropLast(1) }
        }
        assertEquals(listOf("OK"), states("OK", 1))
        Thread.sleep(300)
        assertEquals(emptyList<String>(), states("WARN_MOUTH_OCCLUSION", 6))
        assertEquals(listOf("WARN_MOUTH_OCCLUSION"), states("WARN_MOUTH_OCCLUSION", 1))
        Thread.sleep(300)
        assertEquals(emptyList<String>(), states("WARN_EYE_OCCLUSION", 4))
        assertEquals(listOf("WARN_EYE_OCCLUSION"), states("WARN_EYE_OCCLUSION", 1))
        assertEquals("within 300 ms of the last one", emptyList<String>(), states("ERROR_MUCHMOTION", 2))
        Thread.sleep(300)
        assertEquals(emptyList<String>(), states("ERROR_MULTIPLEFACES", 1))
        assertEquals(listOf("ERROR_MULTIPLEFACES"), states("ERROR_MULTIPLEFACES", 1))
        assertEquals(remaining.sortedDescending(), remaining)
        assertTrue(remaining.first() in 1..1500 && remaining.last() < 0)
        assertTrue(machine.accept(DetectionStage.BLINK))
        session.finish()
    }

    @Test
    fun aCaptureStateRepeatedBeforeTheMainLooperRunsIsSentOnce() {
        val session = EngineSession("", request(1500), true)
        val machine = LivenessController.stateMachineOf(session.controller)
        repeat(3) { machine.reportFrameResult(EngineJobs.analysed("OK", DetectionStage.BLINK)) }
        session.settle()
        assertEquals(listOf("onDetectionFrameStateChanged[BLINK, OK]"), session.take().filter { it.startsWith("onDetectionFrame") })
        session.finish()
    }

    @Test
    fun theEnvironmentCheckEndsInTheCodesErrorWithoutACameraNativeLibraryOrCameraInfo() {
        fun start(camera: Boolean = true, native: Boolean = true, infoGone: Boolean = false): String {
            val session = EngineSession("", null, camera)
            if (infoGone) ShadowCamera.clearCameraInfo()
            ReflectionHelpers.setStaticField(FaceNativeBridge::class.java, "nativeLoaded", native)
            try {
                session.controller.finishCollecting()
            } finally {
                ReflectionHelpers.setStaticField(FaceNativeBridge::class.java, "nativeLoaded", true)
            }
            session.settle()
            val result = session.take().last() + " " + FaceSdk.getErrorCode()
            session.finish()
            return result
        }
        assertEquals("onDetectorInitComplete[false, CAMERA_OPEN_FAILED, ${token(1034477147)}] CAMERA_OPEN_FAILED", start(camera = false))
        assertEquals("onDetectorInitComplete[false, LOAD_JNI_FAILED, ${token(129203682)}] LOAD_JNI_FAILED", start(native = false))
        // the camera went away after the session was made: its info can't be read
        assertEquals("onDetectorInitComplete[false, CAMERA_OPEN_FAILED, ${token(307535632)}] CAMERA_OPEN_FAILED", start(infoGone = true))
    }

    @Test
    fun theBackCameraPhaseKeepsTheFrameTheScreenHandsOverAndEndsWhenItsTimeIsUp() {
        val session = EngineSession("\"COLLECT_BEFORE_DETECTION_BACK_IMAGE\":true,\"OOoooOO000000\":1000", null, true)
        session.controller.onAuthResult(true, "", 0) // behind the licence auth
        session.settle()
        assertTrue("the screen opens its back camera", "onReset" in session.take())
        session.controller.onYuvFrame(90, face, Camera.open(0).Size(640, 480))
        for (i in 0 until 40) if (!FaceNativeBridge.isBeforeDetectionBackCameraImageExists()) Thread.sleep(25)
        val jpeg = FaceNativeBridge.O0oooo0o0o0o0o00(BackImagePhase.BEFORE_DETECTION_BK_IMAGE.name.lowercase())
        val image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertEquals("turned by the rotation, scaled to 600", listOf(450, 600), listOf(image.width, image.height))
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        session.settle()
        assertTrue("the screen closes its back camera", "onFailure[${token(905159450)}]" in session.take())
        session.finish()
    }

    @Test
    fun aStageNotCollectedNeedsNoProgressListener() {
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DetectionListener::class.java)) { _, _, _ -> null } as DetectionListener
        CameraDetector.updateStageOf(CameraDetector(RuntimeEnvironment.getApplication(), listener, null), BackImagePhase.AFTER_DETECTION_BK_IMAGE)
    }

    @Test
    fun analysedFramesGiveAuditImagesAndPreviewFramesAndTheBestFrameByEdgeScoreIsKept() {
        val request = SdkConfig.getConfig().apply { options.enabled = true; options.delaySeconds = 0.1f }
        val session = EngineSession("\"O0OOOoOooo\":true", request, true).open()
        val edgy = EngineJobs.frame(JSONArray(listOf(200, 60, 440, 300)))
        for (frame in listOf(face, edgy) + List(7) { face }) session.frame(frame)
        // the preview frame after the delay, then the blink step's best frame
        assertEquals(listOf(true, false), FaceSdk.getAuditImageList().map { it.delayed })
        assertEquals("each analysed frame is handed back to the preview", 9,
            ReflectionHelpers.getField<Int>(session.part("flowHandler"), "activityCount"))
        val edges = session.part<EdgeScoreDetector>("edgeScoreDetector")
        assertEquals(FaceNativeBridge.nativeGetEdgeScore(edgy, 0, 640, 480), edges.bestScore)
        val best = edges.bestFrameBytes
        assertEquals(420, BitmapFactory.decodeByteArray(best, 0, best.size).height)
        session.finish()
    }

    @Test
    fun withTheAuditOptionsOffAMotionStepWritesNoAuditImageAndARetryFrameWithoutAFaceLogsNoPicture() {
        val session = EngineSession("\"O0OOOoOooo\":true", null, true).open()
        repeat(9) { session.frame(face) }
        assertEquals(0, FaceSdk.getAuditImageList().size)
        val noFace = FrameCapture(YuvFrame(face, 640, 480, 0, false))
        noFace.finishEvent(JSONObject().put(token(763384181), "FACECAPTURE").put(token(1988161278), "MOTION_DETECTION_EYE_BLINK")
            .put(token(345904478), "MOTION_DETECTION_EYE_BLINK").put(token(1100950751), token(1241386080)).put(token(190612382), true).toString(), 0)
        session.part<SessionTracker>("flowHandler").onEventReady(noFace)
        session.finish()
    }

    @Test
    fun eventTrackerLogsItsActivityCountsRunsTheSensorsAndReportsAndLivenessTrackerTheFlowSteps() {
        val sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)
        listOf(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE).forEach {
            if (sensors.getDefaultSensor(it) == null) shadowOf(sensors).addSensor(ShadowSensor.newInstance(it))
        }
        val session = EngineSession("\"OOooooO0\":5", null, true).open()
        val tracked = Robolectric.buildActivity(Activity::class.java)
        for (step in listOf({ tracked.create() }, { tracked.start() }, { tracked.resume() }, { tracked.pause() }, { tracked.stop() },
                { Robolectric.buildActivity(EngineJobs.OtherActivity::class.java).setup() })) {
            step()
            session.flush()
        }
        assertEquals(listOf(588448834, 876239193, 918514102, 1154470892, 1207626357).map(token),
            session.events(token(1613711683)).map { it.getString(token(1745803676)) })
        val tracker = session.part<SessionTracker>("flowHandler")
        // The flow start, on the token client's thread, begins the collection with an empty buffer.
        for (i in 0 until 500) if (tracker.pictureTask?.collecting != true) Thread.sleep(10)
        val linear = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(linear).setValues(floatArrayOf(1f, 2f, 3f))
            .setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), linear)
        repeat(9) { session.frame(face) }
        session.finish()
        val counts = session.events(token(1343342000)).single()
        assertEquals(listOf(9, 9, 9, 0, 1), listOf(2144235532, 1555797349, 1162261486, 496233121, 1199383480).map { counts.getInt(token(it)) })
        assertNotEquals("the device's memory: its service is found under the token", -1L, session.events(token(225461617)).single().getLong(token(1686697943)))
        val report = tracker.createReport().getJSONObject(token(608341617))
        assertEquals("time and three values", 4, tracker.pictureTask.sampleCount)
        assertTrue(report.getString(token(286647248) + token(1155903845)).isNotEmpty())
        val flow = session.events(*UiEvent.values().map { it.name }.toTypedArray()).map { it.getString(token(942003435)) }
        assertTrue(flow.containsAll(listOf("liveness_frontend_flow_started", "camera_open_started", "camera_open_finished",
            "native_init_finished", "upload_face_data_started", "liveness_frontend_flow_finished")))
        assertEquals(3, session.events(*DetectState.values().map { it.name.lowercase() + token(1508118870) }.toTypedArray()).size)
        assertEquals("upload_face_data", session.events("liveness_frontend_flow_finished").single().getString(token(19901444)))
    }

    @Test
    fun frameStatsCollectorLoadsTheSnapshotsWithinItsRetentionAndSavesThisRunsBesideThem() {
        val app = RuntimeEnvironment.getApplication()
        ai.advance.sdk.GuardianSdk.initGuardianSDK(app)
        val file = File(app.filesDir, FrameStatsCollector.getCacheFileName())
        val hoursAgo = { hours: Int -> (System.currentTimeMillis() - hours * 3_600_000L).toString() }
        val recent = hoursAgo(2)
        file.writeText(JSONObject().put(recent, JSONObject("{\"a\":3,\"b\":1}")).put(hoursAgo(30), JSONObject("{\"c\":2}")).toString())
        val collector = FrameStatsCollector()
        collector.setRetentionHours(24)
        repeat(3) { collector.recordFrame(YuvFrame(face, 640, 480, 0, false)) }
        for (i in 0 until 500) if (!FrameStatsCollector.getSnapshots(collector).containsKey(recent)) Thread.sleep(10)
        val summary = collector.toJson()
        assertEquals("frames and repeated ones kept", listOf(4, 3), listOf(1841363948, 1627925535).map { summary.getInt(token(it)) })
        // the digest's name is hidden (README): no frame of this run is counted
        assertEquals(0, summary.getInt(token(1206496297)))
        collector.scheduleSave()
        ReflectionHelpers.getField<ExecutorService>(collector, "executor").run { shutdown(); awaitTermination(10, TimeUnit.SECONDS) }
        val saved = JSONObject(file.readText())
        assertEquals(setOf(recent, FrameStatsCollector.getStartTime(collector).toString()), saved.keys().asSequence().toSet())
    }

    @Test
    fun frameStatsCollectorReportsTheSpacedGroupsBesideAllGroups() {
        val collector = FrameStatsCollector()
        // one digest's frame numbers, as recordFrame lists them (its digest's name is hidden, README)
        ReflectionHelpers.getField<MutableMap<String, List<Int>>>(collector, "frameHashes")["d"] = listOf(1, 2, 3, 7)
        val summary = collector.toJson()
        assertEquals(listOf("[[1,3,7]]", "[[1,2,3,7]]"), listOf(514846609, 445645974).map { summary.get(token(it)).toString() })
    }

    @Test
    fun previewRecordingRegistersItsFileAndWithAnEncoderForTheHiddenTypeWritesTheFrames() {
        val plain = EngineSession("\"UPLOAD_VIDEO\":true", null, true).open()
        assertFalse("no encoder takes the hidden type", ReflectionHelpers.getField<VideoRecorder>(plain.part("frameProcessor"), "recorder").isRecording)
        assertTrue(JSONObject(FaceNativeBridge.getNativeInfo()).getString("O0oo0oO0o0o0o0").startsWith(token(193646941)))
        plain.finish()

        ShadowMediaCodecList.reset() // the list the first session read is kept
        EngineJobs.addEncoder(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        val session = EngineSession("\"UPLOAD_VIDEO\":true", null, true).open()
        val recorder = ReflectionHelpers.getField<VideoRecorder>(session.part("frameProcessor"), "recorder")
        assertTrue(recorder.isRecording)
        repeat(3) { session.frame(face) }
        val recording = ReflectionHelpers.getField<RecordSession>(recorder, "session")
        // the recording thread encodes the queued frames and writes them while the session runs
        for (i in 0 until 500) if (recording.frameCount < 3 || recording.outputFile.length() <= 1 shl 20) Thread.sleep(10)
        session.finish()
        for (i in 0 until 500) if (recorder.report == null) Thread.sleep(10)
        val stats = recorder.report.getJSONObject(token(1217952114))
        assertEquals("frames encoded, dropped", listOf(3, 0), listOf(1528885884, 767302308).map { stats.getInt(token(it)) })
        assertTrue("MB written", recorder.report.getJSONObject(token(920935836)).getDouble(token(194952956)) > 1)
    }

    @Test
    fun aRecordingWhoseMuxerOrEncoderCouldNotBeSetUpLeavesNoSessionAndTheNextStartRecords() {
        val dir = RuntimeEnvironment.getApplication().filesDir
        ShadowMediaCodecList.reset()
        val recorder = VideoRecorder().apply { setFrameSize(640, 480, 0) }
        assertTrue(recorder.startRecording(File(dir, "none/a.mp4").path)) // no folder for the muxer's file
        assertTrue(recorder.startRecording(File(dir, "b.mp4").path)) // no encoder for the type
        EngineJobs.addEncoder() // an encoder with no YUV420 format
        assertTrue(recorder.startRecording(File(dir, "c.mp4").path))
        assertFalse(recorder.isRecording)
        ShadowMediaCodecList.reset()
        EngineJobs.addEncoder(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
        assertTrue(recorder.startRecording(File(dir, "d.mp4").path))
        assertEquals(true to MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar, recorder.isRecording to recorder.colorFormat)
        recorder.stopRecording()
    }
}
