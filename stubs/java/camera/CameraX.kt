// Stand-in for CameraX's use cases (Preview; ImageAnalysis with its Analyzer and ResolutionFilter),
// ImageProxy and CameraSelector. There is no camera: a test or the start feeds frames
// (camera.FrameImage) through session.DetectorSession's cameras.feed.
package camera

import android.media.Image
import android.util.Size
import androidx.camera.view.PreviewView.SurfaceProvider
import java.util.concurrent.Executor
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import resolution.SizeFilter

/**
 * ImageProxy: the frame an analyzer gets, with its image and rotation; closing it closes the image.
 * imageProxy and info are the other names the code reads them by.
 */
class CameraFrame(image: Image, rotationDegrees: Int) {
    val delegate = Delegate(image)
    val frameInfo = FrameInfo(rotationDegrees)
    val imageProxy get() = delegate
    val info get() = frameInfo
    var isClosed = false
        private set

    fun close() {
        isClosed = true
        delegate.mediaImage().close()
    }

    class Delegate(val image: Image) {
        fun mediaImage(): Image = image
    }

    class FrameInfo(val rotationDegrees: Int) {
        fun rotationDegrees() = rotationDegrees
    }
}

/** ImageAnalysis.Analyzer. */
fun interface FrameAnalyzer {
    fun analyze(image: CameraFrame)
}

/** Preview: the stand-in draws nothing, but keeps the surface provider (a PreviewView's) it is given. */
class PreviewUseCase : usecases.CameraUseCase(grouping.UseCaseKind.PREVIEW) {
    private var provider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider) { this.provider = provider }

    fun getSurfaceProvider() = provider
}

enum class CameraSelector { DEFAULT_BACK_CAMERA, DEFAULT_FRONT_CAMERA }

/**
 * ImageAnalysis keeping only the latest frame: a frame reaches the analyzer, on its executor, only
 * when the frame before it was closed and the resolution filter keeps its size.
 */
class AnalysisUseCase(private val sizeFilter: SizeFilter?) {
    private var executor: Executor? = null
    private var analyzer: FrameAnalyzer? = null
    private var open: CameraFrame? = null

    fun setAnalyzer(executor: Executor, analyzer: FrameAnalyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    /** Hands the image on and returns once the analyzer has run; null when the frame was dropped. */
    fun deliver(image: Image, rotationDegrees: Int): CameraFrame? {
        val analyzer = analyzer ?: return null
        val size = Size(image.width, image.height)
        if (open?.isClosed == false || sizeFilter?.filter(arrayListOf(size))?.contains(size) == false) return null
        val frame = CameraFrame(image, rotationDegrees)
        open = frame
        val run = FutureTask { analyzer.analyze(frame) }
        executor!!.execute(run)
        run.get(10, TimeUnit.SECONDS)
        return frame
    }
}
