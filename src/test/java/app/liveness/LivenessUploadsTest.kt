package app.liveness

import app.parcel.StringTable
import app.sdk.FaceNativeBridge
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import start.EngineSession
import start.SessionJobs

/** A whole session through LivenessController (start.EngineSession, behind the licence auth): its result, its stop and its uploads. */
@RunWith(RobolectricTestRunner::class)
class LivenessUploadsTest {
    private val token = StringTable::get

    private fun faces(count: Int) = JSONArray(List(count) { JSONArray(listOf(280, 100, 360, 200)) })

    private fun body(name: String) = JSONObject(FaceNativeBridge.getNativeInfo()).optString(name, null)?.split("\n")

    @Test
    fun aWholeFlowKeepsItsImagesAndTheFaceUploadStopsAtTheHiddenUrlPrefix() {
        val session = EngineSession("", null, true).open()
        val calls = SessionJobs.frames(session, faces(9), true)

        assertTrue(calls.containsAll(listOf("onLivenessStageChanged[FINAL]", "onUploadFaceDataStart")))
        assertEquals("onUploadFaceDataComplete", calls.last())
        listOf(FaceSdk.getNearBitmap(), FaceSdk.getLivenessBitmap(), FaceSdk.getFullFaceImageBitmap(), FaceSdk.getCameraOriginalBitmap()).forEach(::assertNotNull)
        assertFalse(FaceSdk.isSuccess())
        assertNull(FaceSdk.getLivenessId())
        assertEquals(ReportCode.UPLOAD_IMAGE_DATA_NETWORK_ERROR.name + token(283179626) + "-2", FaceSdk.getErrorCode())
        val payload = body("buildFacePostData")!!
        assertEquals(token(608341617), JSONObject(payload[1]).keys().next())
        assertEquals(token(1130997957), payload[2])
        session.finish()
    }

    @Test
    fun finishLivenessEndsTheWorkerThreadsAndLeavesTheCameraToTheView() {
        val session = EngineSession("", null, true).open()
        SessionJobs.frames(session, faces(2), false)
        val detector: Thread = ReflectionHelpers.getField(session.part<LivenessDetector>("livenessDetector"), "detectionThread")
        val workers: ExecutorService = ReflectionHelpers.getField(session.part<FrameProcessor>("faceDetectHandler"), "executor")
        assertTrue(detector.isAlive)

        session.finish()
        detector.join(10000)
        assertFalse(detector.isAlive)
        assertTrue(workers.awaitTermination(10, TimeUnit.SECONDS))
        assertTrue(session.part<FaceFlowDetector>("faceFlow").executor.awaitTermination(10, TimeUnit.SECONDS))
        assertEquals(ReportCode.USER_GIVE_UP.name, FaceSdk.getErrorCode())
        assertTrue(shadowOf(session.selector.camera).isPreviewing)
    }

    @Test
    fun aStopBehindTheAuthSendsTheFailedFaceThenThePendingScreenshotAndVideo() {
        val session = EngineSession("\"isImageUploadEnabled\":true,\"UPLOAD_VIDEO\":true,\"SCREENSHOT\":true", null, true)
        CameraSession.setAuthSuccess(session.part("cameraSession"), true)
        session.open()
        val video = File(session.app.filesDir, FaceNativeBridge.getCacheFileName()).apply { writeText("recorded") }
        SessionJobs.frames(session, faces(3), false)
        session.finish()

        var sent = emptyList<String>()
        for (i in 0 until 100) {
            // each request as RequestHelper tracks it (its event type, its code), the video's last
            sent = session.events(token(26133791), UiEvent.video_upload_finished.name)
                .map { it.optString(token(2082233680), it.getString(token(942003435))) + " " + it.optInt(token(982012569)) }.sorted()
            if (sent.size == 4) break
            Thread.sleep(100)
        }
        // the reporter names an event's file by its name and millisecond, so of two sends tracked in the same
        // millisecond (the failed face's thread and the image upload) one file may stand in for both
        val all = listOf("EVENT_TRACKING_UPLOAD_IMAGE -2", "LIVENESS_DATA -2", "UPLOAD_VIDEO -2", "video_upload_finished 0")
        assertTrue(sent.toString(), sent.size >= 3 && all.containsAll(sent) && sent.containsAll(all.drop(2)))
        assertEquals(token(425591668), body("buildFailedFailedFacePostData")!!.last())
        assertTrue(body("getPendingImageKey")!!.single().startsWith("[\"NEAR_FACE_CAPTURE" + token(1783508994)))
        assertEquals(listOf(ReportCode.USER_GIVE_UP.name, token(1330008840), "recorded"), body("encodeBody"))
        assertFalse("the video is read once, then deleted", video.exists())
    }
}
