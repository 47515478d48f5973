package barcodescanner

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import app.engine.DartMessenger
import app.parcel.LaunchActivity
import app.parcel.StringTable
import camera.FrameImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatWriter
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import session.DetectorSession
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class BarcodeScannerViewTest {
    private val channel = StringTable.decode(781114821)
    private val codes = StringTable.decode(2068619490)
    private val fileFailed = StringTable.decode(2079003632)
    private val cameras = DetectorSession.instance.cameras
    private lateinit var controller: ActivityController<LaunchActivity>
    private lateinit var messenger: DartMessenger
    private lateinit var view: BarcodeScannerView

    @Before
    fun createView() {
        cameras.unbindAll()
        controller = HostSetup.launch(Intent()).create().start().resume()
        val activity = controller.get()
        messenger = activity.engine.executor.messenger
        val size = mapOf(StringTable.decode(568429792) to 300.0, StringTable.decode(1555935879) to 200.0)
        view = BarcodeScannerView(activity, activity, messenger, size)
    }

    private fun call(method: Int, args: Any? = null): String? =
        messenger.call(channel, StringTable.decode(method), args).reply.also { ShadowLooper.idleMainLooper() }

    private fun toDart() = messenger.toDart.filter { it.channel == channel }.map { it.method to it.arguments }

    /** Feeds a frame without a code; true when an analyzer got it (the frame is closed after). */
    private fun cameraRuns(): Boolean {
        val frames = cameras.feed(yuv(null), 0)
        ShadowLooper.idleMainLooper()
        assertTrue(frames.all { it.isClosed })
        return frames.isNotEmpty()
    }

    @Test
    fun channelMethodsDriveTheCameraAndTorch() {
        assertFalse(cameraRuns())
        assertEquals("success(null)", call(1547524171))
        assertTrue(cameraRuns())
        assertSame(view.previewView.surfaceProvider, view.previewUseCase!!.getSurfaceProvider())
        val torch = { view.boundCamera!!.info().state.torchState().value }
        call(869548147)
        assertEquals(1, torch())
        call(869548147)
        assertEquals(0, torch())
        call(869548147)
        call(567614970)
        assertEquals(0, torch())

        call(702964478)
        assertFalse(cameraRuns())
        assertTrue(view.executor!!.isShutdown)

        // with the lifecycle observer, pause stops the camera and resume starts it again
        call(953660245)
        assertTrue(cameraRuns())
        controller.pause()
        assertFalse(cameraRuns())
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertTrue(cameraRuns())
        call(21911322)
        assertFalse(cameraRuns())
        controller.pause().resume()
        ShadowLooper.idleMainLooper()
        assertFalse(cameraRuns())

        call(1113913473)
        assertTrue(cameraRuns())
        assertEquals("notImplemented", call(0))
        assertEquals(emptyList<Any>(), toDart())
    }

    @Test
    fun liveFrameWithCodeSendsItsMapAndStopsTheCamera() {
        call(1547524171)
        val frame = cameras.feed(yuv("PAY-42"), 90).single()
        ShadowLooper.idleMainLooper()
        assertTrue(frame.isClosed)
        assertEquals(listOf(codes to mapOf("rawValue" to "PAY-42")), toDart())
        assertFalse(cameraRuns())

        // a JPEG frame is turned by its rotation before the scan
        call(1547524171)
        cameras.feed(FrameImage.jpeg(png("TOP-UP", 400, 300)), 270)
        ShadowLooper.idleMainLooper()
        assertEquals(codes to mapOf("rawValue" to "TOP-UP"), toDart().last())
    }

    @Test
    fun imageFileIsDownscaledAndScanned() {
        val file = File.createTempFile("code", ".png").apply { writeBytes(png("BILL-7", 4000, 3000)) }
        call(1229659622, file.path)
        assertEquals(listOf(codes to mapOf("rawValue" to "BILL-7")), toDart())
        val scaled = StringTable.decode(1857913522) + "1600x1200"
        assertTrue(ShadowLog.getLogsForTag(StringTable.decode(1633464102)).any { it.msg == scaled })
    }

    @Test
    fun imageFileWithoutCodeAnswersFalse() {
        val blank = File.createTempFile("blank", ".png").apply { writeBytes(png(null, 300, 300)) }
        val text = File.createTempFile("note", ".png").apply { writeText("no image") }
        for (path in listOf(blank.path, text.path, blank.path + ".missing")) call(1229659622, path)
        assertEquals(List(3) { fileFailed to false }, toDart())
        val thrown = StringTable.decode(576558462)
        assertTrue(ShadowLog.getLogsForTag(StringTable.decode(1633464102)).none { it.msg.startsWith(thrown) })
    }

    @Test
    fun everyMethodIsAnswered() {
        for (method in listOf(869548147, 1547524171, 869548147, 567614970, 953660245, 21911322, 1113913473, 702964478))
            assertEquals("success(null)", call(method))
        assertEquals("success(null)", call(1229659622, "missing.png"))
    }

    @Test
    fun qrDecoderReadsOnlyQrCodes() {
        fun decode(format: BarcodeFormat): String? {
            val bits = MultiFormatWriter().encode("PAY-42", format, 300, 300)
            val pixels = IntArray(300 * 300) { if (bits[it % 300, it / 300]) Color.BLACK else Color.WHITE }
            return BarcodeScannerView.decodeQrCode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(300, 300, pixels))))
        }
        assertEquals("PAY-42", decode(BarcodeFormat.QR_CODE))
        assertEquals(null, decode(BarcodeFormat.CODE_128))
    }

    private fun matrix(text: String?, width: Int, height: Int) =
        text?.let { QRCodeWriter().encode(it, BarcodeFormat.QR_CODE, width, height) }

    /** A YUV_420_888 frame: the code black on white in the Y plane, grey chroma. */
    private fun yuv(text: String?, size: Int = 240): FrameImage {
        val code = matrix(text, size, size)
        val luma = ByteArray(size * size) { if (code?.get(it % size, it / size) == true) 0 else -1 }
        return FrameImage.yuv(size, size, luma, ByteArray(size * size / 4) { -128 }, ByteArray(size * size / 4) { -128 })
    }

    private fun png(text: String?, width: Int, height: Int): ByteArray {
        val code = matrix(text, width, height)
        val pixels = IntArray(width * height) { if (code?.get(it % width, it / width) == true) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}
