package app.liveness

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import app.parcel.StringTable
import app.sdk.FaceNativeBridge
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import start.EngineJobs
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class EnginePartsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun frameStatsCountFramesActionsAndTheFrameRateWithoutDirtyIntervals() {
        val stats = FrameStats()
        listOf(30, 34, 50).forEach { stats.recordFrame(it) }
        stats.recordAction(DetectState.NEAR_FACE_CAPTURE, 3)
        stats.recordAction(DetectState.NEAR_FACE_CAPTURE, 5)
        stats.recordAction(null, 7)
        stats.updateFrameRate()
        // intervals long enough that a busy machine's slower sleep keeps the short one far off the rate
        for (interval in listOf(330L, 330L, 1L, 330L)) {
            Thread.sleep(interval)
            stats.updateFrameRate()
        }
        assertEquals(38f, stats.frameStats.average())
        assertEquals(listOf(DetectState.NEAR_FACE_CAPTURE.name), stats.actionStatsMap.keys.toList())
        assertEquals(4f, stats.actionStatsMap[DetectState.NEAR_FACE_CAPTURE.name]!!.average())
        // the 1 ms interval is far off the rate, so it is not counted
        assertEquals(3L, stats.sessionStats.counter.get())
        assertTrue(stats.sessionStats.rate in 1.5f..3.1f)
    }

    @Test
    fun aPreviewFrameBecomes300x300ArgbTurnedByTheSensorOrientation() {
        FaceNativeBridge.applyConfig("{}")
        val box = JSONArray(listOf(280, 100, 360, 200))
        fun pixels(orientation: Int) = YuvFrame(EngineJobs.nv21(640, 480, box), 640, 480, orientation, false)
            .getScaledBytes(80, 300, FaceNativeBridge.OoOOOoo())
        assertEquals("[125,63,175,125]", EngineJobs.bright(pixels(0), 300))
        assertEquals("[174,125,236,175]", EngineJobs.bright(pixels(90), 300))
        assertNull(YuvFrame(EngineJobs.nv21(640, 480, null), 640, 480, 0, false).getScaledBytes(80, 300, true))
    }

    @Test
    fun sensorRecordersSampleTheirSensorAndTheLinearAccelerationOneWarnsAboveTheThresholds() {
        HostSetup.services(app)
        val manager = app.getSystemService(SensorManager::class.java)
        val shadow = shadowOf(manager)
        listOf(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT).forEach {
            if (manager.getDefaultSensor(it) == null) shadow.addSensor(ShadowSensor.newInstance(it))
        }
        manager.getDefaultSensor(Sensor.TYPE_GRAVITY)?.let { shadow.removeSensor(it) }
        FaceNativeBridge.applyConfig("{\"OOooooO0\":5}")
        val start = System.currentTimeMillis()
        // named as SessionTracker.initTasks names them
        val picture = MotionThresholdSensor(app, 10, FaceNativeBridge.resolve(StringTable.lookup(1155903845)), start)
        val gyroscope = MotionThresholdSensor(app, 4, FaceNativeBridge.resolve(StringTable.lookup(1667822036)), start)
        val light = TimedTask(app, 5, FaceNativeBridge.resolve(StringTable.lookup(1306207641)), start)
        val gravity = AccelerationDetector(app, start)
        var warnings = 0
        picture.setListener { warnings++ }
        gyroscope.setListener { warnings++ }
        listOf(picture, gyroscope, gravity).forEach { it.startCollecting() }
        val now = SystemClock.elapsedRealtimeNanos()
        fun send(type: Int, atMillis: Long, vararg values: Float) = manager.getDefaultSensor(type).let {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(it).setValues(values).setTimestamp(now + atMillis * 1000000).build(), it)
        }
        send(Sensor.TYPE_LINEAR_ACCELERATION, 0, 1f, 2f, 12f)
        send(Sensor.TYPE_LINEAR_ACCELERATION, 10, 1f, 9f, 1f) // too soon after the last sample
        send(Sensor.TYPE_LINEAR_ACCELERATION, 200, 1f, 1f, 1f)
        send(Sensor.TYPE_GYROSCOPE, 0, 9f, 9f, 9f)
        send(Sensor.TYPE_LIGHT, 0, 300f)
        fun count(recorder: SensorRecorder) = recorder.sampleCount
        // warned by the first two events, gyroscope never: the check is the picture recorder's only
        assertEquals(2, warnings)
        assertEquals(8, count(picture))
        assertEquals(4, count(gyroscope))
        assertEquals(2, count(light))
        assertEquals(FaceNativeBridge.decode(StringTable.get(686450417)), gravity.sensorInfo)
        assertTrue(gravity.isShaking)

        picture.stop()
        assertFalse(shadow.hasListener(picture))
        picture.registerSensor()
        assertTrue(shadow.hasListener(picture))
        FaceNativeBridge.applyConfig("{}")
        send(Sensor.TYPE_LINEAR_ACCELERATION, 400, 1f, 1f, 20f)
        assertEquals(2, warnings)
        assertEquals("", picture.data)
        listOf(gyroscope, light, gravity).forEach { it.stop() }
    }
}
