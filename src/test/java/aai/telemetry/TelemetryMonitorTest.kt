package aai.telemetry

import ai.advance.event.CrashExceptionHandler
import app.parcel.StringTable
import events.DetectResult
import events.EventType
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.TelemetryServer
import app.liveness.SdkTelemetryReporter
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class TelemetryMonitorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.filesDir, EventType.MIXED_EVENT.directory)
    private val server = TelemetryServer()
    private lateinit var monitor: SdkTelemetryReporter
    private val previous = Thread.getDefaultUncaughtExceptionHandler()
    private val nameKey = StringTable.get(942003435)

    private fun config(sessionId: String?) = SessionConfig().apply {
        appId = "app-7"; userId = "alice"; bizType = "liveness"; sdkVersion = "2.1"; this.sessionId = sessionId
    }

    /** An event file: time, the reported session, the event's JSON. */
    private fun record(file: File) = String(file.readBytes()).split("\n", limit = 3)

    private fun events() = (dir.listFiles() ?: emptyArray()).associate { JSONObject(record(it)[2]).getString(nameKey) to record(it) }

    @Before
    fun setUp() {
        dir.deleteRecursively()
        server.start()
        monitor = HostSetup.reporter(app, server.url())
    }

    @After
    fun tearDown() {
        monitor.sessionFinish()
        Thread.setDefaultUncaughtExceptionHandler(previous)
        server.stop()
    }

    @Test
    fun aSessionTracksEventsIntoFiles() {
        assertNull(monitor.sessionStart(config("")))
        val session = monitor.sessionStart(config("s-42"))!!
        assertEquals("s-42", session.sessionId)
        session.putProperty("flow", "selfie")

        monitor.track {
            DetectResult().apply { eventName = "Built"; params = mapOf("by" to "supplier") }
        }
        monitor.track("Open")
        monitor.track("Tap", mapOf<String, Any>("button" to "ok"))
        val file = monitor.trackSync(StringOperation("Scan", 2), session)!!
        monitor.trackFirstTimeShown("Shown")
        val shownAt = monitor.getFirstTimeEventTimestamp("Shown")
        monitor.trackFirstTimeShown("Shown")
        monitor.warning(IllegalStateException("camera busy"))
        HostSetup.flush(monitor)

        val events = events()
        assertEquals(setOf("Built", "Open", "Tap", "Scan", "Shown", StringTable.get(235574950)), events.keys)
        assertEquals("Scan", JSONObject(record(file)[2]).getString(nameKey))
        assertTrue("reported session", events.getValue("Open")[1].startsWith("app-7|1|alice|"))
        val built = JSONObject(events.getValue("Built")[2])
        assertEquals("supplier", built.getString("by"))
        assertEquals("selfie", built.getString("flow"))
        assertEquals("s-42", built.getString(StringTable.get(2023830072)))
        assertEquals("ok", JSONObject(events.getValue("Tap")[2]).getString("button"))
        assertEquals(shownAt, monitor.getFirstTimeEventTimestamp("Shown"))
        assertTrue(events.getValue(StringTable.get(235574950))[2].contains("camera busy"))

        monitor.sessionFinish()
        HostSetup.flush(monitor)
        assertEquals("fewer than 15 files stay, the reporter's finish event one of them", 7, dir.listFiles()!!.size)
        assertTrue(StringTable.lookup(1882504257) in events().keys)
        assertEquals(emptyList<Any>(), server.batches())
    }

    @Test
    fun pendingFilesGoUpInBatchesOf100AndFailedOnesStay() {
        monitor.sessionStart(config("s-1"))
        server.stop()
        for (i in 0 until 230) monitor.trackSync(StringOperation("Frame$i", 2), monitor.currentSession)
        assertEquals("failed uploads keep their files", 230, dir.listFiles()!!.count { it.name.startsWith("frame") })

        server.start()
        TelemetryMonitorBase.uploadPending(monitor)
        // an upload still running from a write takes the files it listed then, in batches of its own
        val batches = server.batches()
        assertTrue(batches.map { it.events.size }.toString(), batches.size >= 3 && batches.all { it.events.size <= 100 })
        assertEquals((0 until 230).map { "Frame$it" },
            // events that an earlier test's session still writes in the background are not this test's; one
            // created but not yet written, or deleted by a single-file upload before it was read, is sent empty
            batches.flatMap { b -> b.events.filter { it.isNotEmpty() }.map { JSONObject(it.split("\n", limit = 3)[2]).getString(nameKey) } }
                .filter { it.startsWith("Frame") }.sortedBy { it.drop(5).toInt() })
        assertEquals(setOf(EventType.MIXED_EVENT.path), batches.map { it.path }.toSet())
        assertEquals(0, dir.listFiles()!!.count { it.name.startsWith("frame") })
    }

    @Test
    fun aCrashIsRecordedOnceAndHandedOnAfterTwoSessions() {
        val handedOn = mutableListOf<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        monitor.sessionStart(config("s-8"))
        val first = monitor.scheduler
        monitor.sessionStart(config("s-9"))
        assertTrue("the first session's periodic task stops", first.isShutdown)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashExceptionHandler)

        val crash = RuntimeException("boom")
        handler.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf<Throwable>(crash), handedOn)
        for (i in 0 until 500) if (server.batches().isEmpty()) Thread.sleep(20)
        val event = JSONObject(server.batches().single().events.single().split("\n", limit = 3)[2])
        assertEquals(StringTable.get(945549775), event.getString(nameKey))
        assertTrue(event.getString(StringTable.get(728380881)).contains("boom"))
        for (i in 0 until 500) if (dir.listFiles()!!.isNotEmpty()) Thread.sleep(20)
        assertEquals("uploaded, so deleted", 0, dir.listFiles()!!.size)

        monitor.restoreCrashHandler()
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler())
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() is CrashExceptionHandler)
    }
}
