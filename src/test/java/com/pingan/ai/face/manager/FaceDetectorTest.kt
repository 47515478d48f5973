package com.pingan.ai.face.manager

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import app.parcel.StringTable
import com.pingan.ai.GravityChecker
import com.pingan.ai.face.entity.PaFaceDetectFrame
import com.pingan.ai.face.manager.impl.OnPaFaceDetectorListener
import com.pingan.ai.face.view.AuroraView
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import start.FaceFrames
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class FaceDetectorTest {
    private val manager = PaFaceSecureDetectorManager.getInstance()
    private val events = ArrayList<String>()
    private var result: Array<out PaFaceDetectFrame>? = null
    private var interrupted: List<PaFaceDetectFrame>? = null
    private lateinit var activity: Activity
    private var tag = 0

    private val listener = object : OnPaFaceDetectorListener() {
        override fun onDetectMotionTips(motion: Int) { events += "motion $motion" }
        override fun onDetectTips(tip: Int) { events += "tip $tip" }
        override fun onDetectMotionDone(motion: Int) { events += "done $motion" }
        override fun onInterruptError(error: Int, frames: MutableList<PaFaceDetectFrame>?) {
            events += "error $error"
            interrupted = frames
        }
        override fun onDetectComplete(code: Int, frames: Array<out PaFaceDetectFrame>?) {
            events += "complete $code"
            result = frames
        }
    }

    @Before
    fun initDetector() {
        manager.stopFaceDetect()
        manager.release()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HostSetup.services(activity)
        assertTrue(manager.initFaceDetector(activity))
        manager.setOnFaceDetectorListener(listener)
    }

    /** Frames as the face view hands them on (a 640x480 buffer), each analysed before the next. */
    private fun frames(count: Int, vararg settings: String) = repeat(count) {
        manager.detectPreviewFrame(++tag, FaceFrames.nv21(*settings), 0, 0, 640, 480)
        FaceFrames.settle()
    }

    private fun motions(vararg motions: Int) {
        manager.setMotions(motions.toList())
        manager.startFaceDetect()
        frames(15)
    }

    private fun milestones() = events.filter { !it.startsWith("motion") && !it.startsWith("tip") }

    @Test
    fun initialisationSettingsAndRelease() {
        val control = manager.mControl
        assertEquals(emptyList<Int>(), control.motionList)
        assertEquals(0.3f, control.config.faceFarThr)
        // a config string that can't be read gives the default config, with the other digest mode
        val digestMode = control.digestMode
        assertTrue(manager.initFaceDetector(activity, "eyJtb3Rpb25zIjpbMTAwM119"))
        assertNotEquals(digestMode, control.digestMode)
        control.config.faceFarThr = 0.1f
        manager.setLiveFaceConfig("eyJtb3Rpb25zIjpbMTAwM119")
        assertEquals(0.3f, control.config.faceFarThr)

        val archive = File(activity.cacheDir, "models.zip")
        ZipOutputStream(archive.outputStream()).use { it.putNextEntry(ZipEntry("face/model.bin")); it.write(byteArrayOf(7, 8)) }
        assertTrue(manager.copyModel(activity, archive.path))
        val copied = File(activity.filesDir.absolutePath + StringTable.get(1215014566), "face/model.bin")
        assertEquals(listOf<Byte>(7, 8), copied.readBytes().toList())

        manager.setLoggerEnable(true)
        manager.setMotions(listOf(1003))
        manager.setLoggerEnable(false)
        manager.setMotions(listOf(1004))
        assertEquals(1, ShadowLog.getLogsForTag(StringTable.get(1348396466)).size)
        assertEquals(listOf("1661078860", "941571377", "1280020891"), listOf(manager.version, manager.versionTime, manager.sdkName))

        manager.release()
        assertFalse(manager.isInitSuccess)
        assertNull(manager.mControl)
        manager.startFaceDetect()
        assertFalse(manager.isHasStart)
    }

    @Test
    fun silentSessionFromFramesToTheBestFace() {
        manager.startFaceDetect()
        assertEquals(0.8f, activity.window.attributes.screenBrightness)
        frames(6)
        assertEquals(emptyList<String>(), events)
        frames(5, "faces=0")
        assertEquals(listOf("tip 2002"), events)
        frames(10)
        assertEquals(List(8) { "motion 1001" }, events.filter { it.startsWith("motion") })
        assertEquals(listOf("done 1001", "complete 4001"), milestones())
        val best = result!![0]
        val image = Base64.decode(best.imageBase64, Base64.NO_WRAP)
        assertEquals(12, BitmapFactory.decodeByteArray(image, 0, image.size).width)
        assertTrue(best.liveScore > 0.5f)

        manager.stopFaceDetect()
        assertEquals(-1f, activity.window.attributes.screenBrightness)
        manager.startFaceDetect()
        manager.stopFaceDetect()
        events.clear()
        frames(10)
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun silentCheckFailsOnAFaceThatIsNotLive() {
        manager.startFaceDetect()
        frames(16, "live=0.1")
        assertEquals(listOf("done 1001", "error 3001"), milestones())
        assertNotNull(interrupted!![0].imageBase64)
    }

    @Test
    fun eachMotionPassesOnFramesThatShowIt() {
        frames(6)
        val shown = listOf(1002 to "mouth=0.8", 1003 to "eyes=0.1", 1004 to "yaw=0.8", 1005 to "pitch=0.75")
        for ((motion, setting) in shown) {
            events.clear()
            manager.setMotions(listOf(motion))
            manager.startFaceDetect()
            // 9 frames for the silent check, 4 until the face has been held still
            frames(13)
            frames(1, setting)
            assertEquals(listOf("done 1001"), milestones())
            frames(3)
            assertEquals(listOf("done 1001", "done $motion", "complete 4001"), milestones())
            assertTrue("motion $motion" in events)
            manager.stopFaceDetect()
        }
    }

    @Test
    fun motionsAreInterruptedByANodTooFarOrALostFace() {
        motions(1005)
        frames(4)
        frames(1, "pitch=0.95")
        assertEquals(listOf("done 1001", "error 3004"), milestones())

        events.clear()
        manager.stopFaceDetect()
        motions(1003)
        frames(1, "faces=0")
        assertEquals(listOf("done 1001", "error 3003"), milestones())
    }

    @Test
    fun lightNeedsAnAuroraViewAndLiveSamples() {
        // without the view the light motion passes at once
        motions(1006)
        frames(1)
        assertEquals(listOf("done 1001", "complete 4001"), milestones())
        manager.stopFaceDetect()

        // with it, the face is lit in four colours, one sample each, and the samples must be live
        manager.setAuroraBg(AuroraView(activity, null))
        for ((live, end) in listOf("0.9" to "complete 4001", "0.1" to "error 3002")) {
            events.clear()
            manager.setMotions(listOf(1006))
            manager.startFaceDetect()
            frames(9, "box=0.2,0.2,0.8,0.8")
            val deadline = System.currentTimeMillis() + 20000
            while (end !in events && System.currentTimeMillis() < deadline) frames(1, "box=0.2,0.2,0.8,0.8", "live=$live")
            assertEquals(listOf("done 1001", end), milestones().filter { it != "done 1006" })
            manager.stopFaceDetect()
        }
    }

    @Test
    fun tiltedDeviceGetsATipUntilUpright() {
        manager.startFaceDetect()
        frames(6)
        HostSetup.tilt(1f)
        frames(5)
        assertEquals(listOf("tip 2021"), events)
        HostSetup.tilt(9.8f)
        frames(1)
        assertEquals("motion 1001", events.last())
    }

    @Test
    fun gravityIsWatchedAgainAfterAStopAndAStart() {
        val gravity = GravityChecker(manager.mControl, manager.mControl.config)
        gravity.startListening(activity)
        gravity.stopListening()
        gravity.startListening(activity)
        HostSetup.tilt(1f)
        assertEquals(1f, gravity.gravityValue)
    }

    @Test
    fun aHeadTurnedDuringTheBlinkGetsTheTipOfTheOtherPoseChecks() {
        frames(6)
        manager.setMotions(listOf(1003))
        manager.startFaceDetect()
        frames(13)
        events.clear()
        frames(6, "roll=0.2")
        assertEquals(listOf("tip 2007"), events.filter { it.startsWith("tip") })
    }

    @Test
    fun aTrackingIdChangedForOneFrameDoesNotInterrupt() {
        manager.startFaceDetect()
        frames(12)
        frames(1, "id=2")
        frames(4)
        assertEquals(listOf("done 1001", "complete 4001"), milestones())
    }

    @Test
    fun anotherPersonAndAFaceOnAScreenInterrupt() {
        manager.startFaceDetect()
        frames(10)
        frames(1, "identity=2")
        assertEquals(listOf("error 3003"), milestones())

        events.clear()
        manager.stopFaceDetect()
        manager.startFaceDetect()
        frames(10, "screen=0.9")
        assertEquals(listOf("done 1001", "error 3005"), milestones())
    }
}
