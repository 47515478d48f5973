/*
 * Hosts a camera preview as a Flutter platform view, feeds camera frames to a face detector and
 * reports results and errors over a method channel. Channel calls start, stop, pause or resume
 * detection; each start binds the camera, resets the countdown to the 30 second default and
 * restarts the detector with the requested motion. Each analysed frame is converted from
 * YUV_420_888 to NV21, rescaled to 640x480 and passed to the detector with a rising index. Timer,
 * detector and motion state is shared with the detect callback, and activity pause and resume
 * events act on the same state once a start call has registered the view as a lifecycle observer.
 */
package barcodescanner

import android.content.Context
import android.media.Image
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import camera.CameraFrame
import session.DetectorSession
import app.camera.tasks.TaskRunner
import app.support.factory.ExecutorFactory
import app.support.util.CameraProviders
import com.pingan.ai.face.manager.PaFaceSecureDetectorManager
import app.parcel.StringTable
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.platform.PlatformView
import java.nio.ReadOnlyBufferException
import java.util.concurrent.ExecutorService
import kotlin.experimental.inv

class FacePreviewView(
    private val context: Context,
    internal val lifecycleOwner: FragmentActivity?,
    messenger: BinaryMessenger,
    creationParams: Map<String, Any?>?
) : PlatformView, MethodCallHandler, DefaultLifecycleObserver {

    private val container: FrameLayout
    internal var previewView: PreviewView
    internal val channel: MethodChannel
    /**
     * Created by the lazy delegate on first access; onDestroy shuts it down so it accepts no
     * further tasks.
     */
    internal val executor: ExecutorService by lazy(ExecutorFactory(1))
    /**
     * Both stay null until assigned, and every use goes through a safe call, so calls made before
     * then do nothing.
     */
    internal var faceDetector: PaFaceSecureDetectorManager? = null
    internal var detectorSession: DetectorSession? = null
    /**
     * Counts frames handed to the detector; it is pre-incremented, so the first submitted frame
     * gets index 1.
     */
    private var frameIndex = 0
    internal val defaultTimeout: Long = 30000L
    /**
     * Used when the timer restarts after a pause; every start from a channel call or a restarting
     * interruption first resets it to defaultTimeout.
     */
    internal var remainingTimeout = defaultTimeout
    /**
     * Replaced by startTimer; until the first start it is a timer that was never started.
     */
    internal var countdownTimer: CountDownTimer = FaceCountdownTimer(1, defaultTimeout, this)
    /**
     * True after a pause cancelled the countdown, so resumeDetection knows to start a new one;
     * startTimer and cancelTimer clear it.
     */
    private var timerPaused = false
    /**
     * Applied through setMotions while useMotions is true; each channel call that sets it stores a
     * single motion.
     */
    internal var motions: ArrayList<Int>? = null
    internal var useMotions = false
    /**
     * pausedByLifecycle records that onPause stopped detection, and onResume acts only when it is
     * set and resumeBlocked is not; startTimer clears resumeBlocked.
     */
    private var pausedByLifecycle = false
    private var resumeBlocked = false

    init {
        val tag = StringTable.decode(1807262158)
        previewView = PreviewView(context, null)
        // Missing or non-Double sizes fall back to 0.0, which gives a zero-sized preview; both
        // sizes are multiplied by the display density, e.g. 300 at density 2.0 becomes 600 pixels.
        val frameWidth = (creationParams?.get(StringTable.decode(1191358428)) as? Double) ?: 0.0
        val frameHeight = (creationParams?.get(StringTable.decode(1190385452)) as? Double) ?: 0.0
        val root = LayoutInflater.from(context).inflate(R.layout.face_detect_view, null)
        container = root.findViewById(R.id.videoFrame)
        previewView = root.findViewById(R.id.previewView)
        previewView.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        val density = context.resources.displayMetrics.density
        previewView.layoutParams = FrameLayout.LayoutParams(
            (frameWidth * density).toInt(),
            (frameHeight * density).toInt(),
            Gravity.CENTER
        )
        channel = MethodChannel(messenger, StringTable.decode(709982438))
        channel.setMethodCallHandler(this)
        // Throwable is caught because a failed native library load raises an Error rather than an
        // Exception; the failure is reported over the channel and construction still completes.
        try {
            System.loadLibrary(StringTable.decode(728566564))
            Log.d(tag, StringTable.decode(1587581805))
        } catch (e: Throwable) {
            Log.e(tag, StringTable.decode(2118472860), e)
            reportError(StringTable.decode(2039735452))
        }
    }

    public override fun getView(): View = container

    override fun dispose() {
        Log.d(StringTable.decode(81853004), StringTable.decode(1710203021))
        // The channel name and the detector are shared with any newer face view, and the camera
        // bound to the activity still analyses on the executor, so those stay to onDestroy.
        lifecycleOwner?.lifecycle?.removeObserver(this)
        cancelTimer()
    }

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    /**
     * Runs only while this view is registered as an observer; the detector is released only if it
     * initialised.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Log.d(StringTable.decode(1573109297), StringTable.decode(551232337))
        executor.shutdown()
        faceDetector?.takeIf { it.isInitSuccess }?.release()
        cancelTimer()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Only a pause made by onPause is undone here; a pause requested over the channel waits
        // for an explicit resume call.
        if (!pausedByLifecycle || resumeBlocked) return
        Log.d(StringTable.decode(510083870), StringTable.decode(479525111))
        bindCamera()
        resumeDetection()
        pausedByLifecycle = false
    }

    override fun onPause(owner: LifecycleOwner) {
        // Does nothing before the detector has initialised, which leaves pausedByLifecycle false,
        // so the next onResume also does nothing.
        if (faceDetector?.isInitSuccess != true) return
        Log.d(StringTable.decode(1546593664), StringTable.decode(536136668))
        faceDetector?.stopFaceDetect()
        detectorSession?.worker?.stop()
        Log.d(StringTable.decode(1546593664), StringTable.decode(320288828))
        countdownTimer.cancel()
        timerPaused = true
        pausedByLifecycle = true
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val tag = StringTable.decode(802298447)
        when (call.method) {
            // Each start branch casts the argument to Int, so a non-Int argument throws before any
            // reply is sent. This branch also registers the lifecycle observer.
            StringTable.decode(1323621096) -> {
                motions = arrayListOf(call.arguments as Int)
                useMotions = true
                bindCamera()
                faceDetector?.stopFaceDetect()
                Log.d(tag, StringTable.decode(1949741670))
                countdownTimer.cancel()
                remainingTimeout = defaultTimeout
                startTimer(remainingTimeout)
                startDetection()
                lifecycleOwner?.lifecycle?.addObserver(this)
                result.success(StringTable.decode(1116818664))
            }
            // Same steps as the previous branch, except that it does not register the observer and
            // it replies null.
            StringTable.decode(2123478462) -> {
                motions = arrayListOf(call.arguments as Int)
                useMotions = true
                bindCamera()
                faceDetector?.stopFaceDetect()
                Log.d(tag, StringTable.decode(1949741670))
                countdownTimer.cancel()
                remainingTimeout = defaultTimeout
                startTimer(remainingTimeout)
                startDetection()
                result.success(null)
            }
            // The observer is registered first. A motion of 1001 leaves motions and useMotions as
            // an earlier start set them, so the previous motion list is reused.
            StringTable.decode(111776077) -> {
                lifecycleOwner?.lifecycle?.addObserver(this)
                val motion = call.arguments as Int
                Log.d(tag, StringTable.decode(1090309263) + motion)
                if (motion != 1001) {
                    motions = arrayListOf(motion)
                    useMotions = true
                }
                bindCamera()
                // The restart is posted to the main looper, so the reply below is sent before
                // detection actually restarts.
                Handler(Looper.getMainLooper()).post {
                    faceDetector?.stopFaceDetect()
                    Log.d(tag, StringTable.decode(1949741670))
                    countdownTimer.cancel()
                    remainingTimeout = defaultTimeout
                    startTimer(remainingTimeout)
                    startDetection()
                }
                result.success(StringTable.decode(1824339267))
            }
            // Stops everything and unregisters the observer, so lifecycle pauses and resumes no
            // longer affect this view until a registering start call runs again.
            StringTable.decode(328720716) -> {
                cancelTimer()
                faceDetector?.stopFaceDetect()
                detectorSession?.worker?.stop()
                lifecycleOwner?.lifecycle?.removeObserver(this)
                result.success(StringTable.decode(126012964))
            }
            // Rebinds the camera and resumes; the countdown restarts only if an earlier pause set
            // timerPaused.
            StringTable.decode(288547850) -> {
                bindCamera()
                resumeDetection()
                result.success(StringTable.decode(681046175))
            }
            StringTable.decode(843229877) -> {
                // Only an initialised detector is paused; before that the reply is null.
                if (faceDetector?.isInitSuccess == true) {
                    Log.d(tag, StringTable.decode(7494321))
                    countdownTimer.cancel()
                    // Marks the countdown as paused so a later resume starts a new one from
                    // remainingTimeout.
                    timerPaused = true
                    faceDetector?.stopFaceDetect()
                    detectorSession?.worker?.stop()
                    result.success(StringTable.decode(562461246))
                } else result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Called for each camera frame. Frames that arrive before the detector has initialised, or
     * that carry no image, are only closed.
     */
    fun analyzeFrame(frame: CameraFrame) {
        val tag = StringTable.decode(604125153)
        try {
            frame.imageProxy.image?.let { image ->
                if (faceDetector != null && faceDetector!!.isInitSuccess) {
                    val width = image.width
                    val height = image.height
                    val data = imageToNv21(image)
                    Log.d(tag, StringTable.decode(1159009315) + width + "x" + height)
                    val scaledData = scaleYuvFrame(width, height, data)
                    Log.d(tag, StringTable.decode(1971968275))
                    // The detector gets the rescaled 640x480 buffer together with the frame's
                    // rotation, not the source size.
                    val index = ++frameIndex
                    faceDetector?.detectPreviewFrame(
                        index,
                        scaledData,
                        0,
                        frame.info.rotationDegrees,
                        640,
                        480
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(StringTable.decode(1510352983), StringTable.decode(1631623690), e)
            reportError(StringTable.decode(374445161))
        } finally {
            // Runs on success, on a skip and after an exception alike, so every frame is closed
            // whichever path is taken.
            frame.close()
        }
    }

    // Converts a YUV_420_888 image into an NV21 byte array
    private fun imageToNv21(image: Image): ByteArray {
        val width = image.width
        val height = image.height
        val totalSize = width * height
        // NV21 holds a full Y plane plus one V and one U byte for each 2x2 block; for 640x480 that
        // is 307200 + 153600 = 460800 bytes.
        val nv21 = ByteArray(totalSize + 2 * (totalSize / 4))
        val yBuffer = image.planes[0].buffer
        val uBuffer = image.planes[1].buffer
        val vBuffer = image.planes[2].buffer

        val rowStride = image.planes[0].rowStride
        val pixelStride = image.planes[0].pixelStride
        val strideError = StringTable.decode(926772086)
        // The bulk copy and the per-row copy below both need the Y samples of a row to be
        // contiguous.
        if (pixelStride != 1) throw IllegalStateException(strideError)

        var offset = 0
        if (rowStride == width) {
            yBuffer.get(nv21, 0, totalSize)
            offset = totalSize
        } else {
            // Starting at -rowStride makes the first position 0. Each pass copies width bytes from
            // the next row start and skips the padding, e.g. width 640 with rowStride 704 reads at
            // 0, 704, 1408 and so on.
            var row = -rowStride
            while (offset < totalSize) {
                yBuffer.position(row + rowStride)
                yBuffer.get(nv21, offset, width)
                offset += width
                row += rowStride
            }
        }

        val uRowStride = image.planes[2].rowStride
        val uPixelStride = image.planes[2].pixelStride
        // The chroma loop reads U and V at the same offsets, so both planes must share their
        // strides.
        if (uRowStride != image.planes[1].rowStride) throw IllegalStateException(strideError)
        if (uPixelStride != image.planes[1].pixelStride) throw IllegalStateException(strideError)

        // If the U and V buffers overlap in NV21 order, the chroma data can be copied in one go
        try {
            // Tests whether the V buffer, shifted by one byte, is the same memory as the U buffer:
            // if flipping V[1] also changes U[0], they are shared. The probe byte is put back in
            // both outcomes.
            if (uPixelStride == 2 && uRowStride == width && uBuffer.get(0) == vBuffer.get(1)) {
                val originalByte = vBuffer.get(1)
                val invertedByte = originalByte.inv()
                vBuffer.put(1, invertedByte)
                if (uBuffer.get(0) == invertedByte) {
                    vBuffer.put(1, originalByte)
                    vBuffer.position(0)
                    uBuffer.position(0)
                    // With shared memory, V[0] followed by the whole U buffer is already V/U
                    // interleaved, so one byte from V and the rest from U fill the chroma area.
                    vBuffer.get(nv21, totalSize, 1)
                    uBuffer.get(nv21, totalSize + 1, uBuffer.remaining())
                    return nv21
                }
                vBuffer.put(1, originalByte)
            }
        } catch (e: ReadOnlyBufferException) {
            Log.e(StringTable.decode(1522209464), StringTable.decode(591664860), e)
        }

        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                // Reads V and U at the same offset and writes them as V,U pairs; e.g. pixel stride
                // 2 and row stride 640 put row 1, column 3 at 3*2 + 640 = 646.
                val vuPos = col * uPixelStride + row * uRowStride
                nv21[offset++] = vBuffer.get(vuPos)
                nv21[offset++] = uBuffer.get(vuPos)
            }
        }
        return nv21
    }

    /**
     * Replaces the timer with a freshly started one without cancelling the old one; every caller
     * either cancels it first or calls this only after a pause has cancelled it.
     */
    internal fun startTimer(milliseconds: Long) {
        Log.d(StringTable.decode(1156118823), StringTable.decode(2008224714))
        countdownTimer = FaceCountdownTimer(1, milliseconds, this).start()
        timerPaused = false
        resumeBlocked = false
    }

    /**
     * Skipped until the detector has initialised; a failure to start is logged and reported over
     * the channel instead of being thrown to the caller.
     */
    internal fun resumeDetection() {
        if (faceDetector?.isInitSuccess != true) return
        val timeout = remainingTimeout
        if (timerPaused) {
            Log.d(StringTable.decode(1641386922), StringTable.decode(76155947))
            startTimer(timeout)
        }
        try {
            startDetection()
        } catch (e: Exception) {
            val message = StringTable.decode(1603594214)
            Log.e(StringTable.decode(1641386922), message, e)
            reportError(message)
        }
    }

    internal fun startDetection() {
        // While useMotions is true, the motion list is applied before each start.
        if (useMotions) faceDetector?.setMotions(motions)
        faceDetector?.startFaceDetect()
    }

    internal fun cancelTimer() {
        Log.d(StringTable.decode(1571987281), StringTable.decode(1858608760))
        countdownTimer.cancel()
        timerPaused = false
    }

    private fun reportError(message: String) {
        channel.invokeMethod(StringTable.decode(1883927111), message)
    }

    /**
     * Requests the camera provider and, once its future completes, runs a TaskRunner for this view
     * on the preview's main executor.
     */
    private fun bindCamera() {
        CameraProviders.getCameraProvider(previewView.context).also {
            it.addListener(TaskRunner(this, 9, it), previewView.context.mainExecutor)
        }
    }

    companion object {
        // Nearest-neighbour rescale of an NV21 frame to 640x480
        private fun scaleYuvFrame(width: Int, height: Int, yuvData: ByteArray): ByteArray {
            // Expects NV21 of width x height: a Y plane of width*height bytes followed by half
            // that many bytes of interleaved chroma.
            val yPlaneSize = width * height
            val uvPlaneSize = yPlaneSize / 2
            val yPlane = yuvData.sliceArray(0 until yPlaneSize)
            val uvPlane = yuvData.sliceArray(yPlaneSize until yPlaneSize + uvPlaneSize)
            val scaledY = ByteArray(640 * 480)
            val scaledUV = ByteArray(640 * 480 / 2)
            // The scale factors map each output pixel back to a source pixel; e.g. 1280x960 gives
            // 2.0 and 2.0, so output column 20, row 10 reads source index 20*1280 + 40 = 25640.
            val scaleX = width.toFloat() / 640
            val scaleY = height.toFloat() / 480

            for (y in 0 until 480) {
                for (x in 0 until 640) {
                    val srcIndex = (y * scaleY).toInt() * width + (x * scaleX).toInt()
                    // Source indices outside the plane produce 0 instead of throwing.
                    scaledY[y * 640 + x] = if (srcIndex in yPlane.indices) yPlane[srcIndex] else 0
                }
            }

            for (y in 0 until 480 / 2) {
                for (x in 0 until 640 / 2) {
                    // Each source chroma row holds width bytes of V/U pairs; truncating before
                    // doubling keeps the column offset even, so the pair is read in V,U order.
                    val srcIndex = (y * scaleY).toInt() * width + (x * scaleX).toInt() * 2
                    // Output chroma rows are 640 bytes long, which is 320 V/U pairs each.
                    val dstIndex = y * 640 + x * 2
                    scaledUV[dstIndex] = if (srcIndex in uvPlane.indices) uvPlane[srcIndex] else 0
                    scaledUV[dstIndex + 1] = if ((srcIndex + 1) in uvPlane.indices) uvPlane[srcIndex + 1] else 0
                }
            }

            // Joins the 307200-byte Y plane and the 153600-byte chroma plane into one 460800-byte
            // NV21 buffer.
            val output = ByteArray(640 * 480 * 3 / 2)
            System.arraycopy(scaledY, 0, output, 0, scaledY.size)
            System.arraycopy(scaledUV, 0, output, scaledY.size, scaledUV.size)
            return output
        }
    }
}
