package app.camera.tasks

import aai.telemetry.TelemetryMonitor
import androidx.lifecycle.LifecycleOwner
import barcodescanner.BarcodeAnalyzer
import barcodescanner.BarcodeScannerView
import barcodescanner.FaceDetectCallback
import barcodescanner.FacePreviewView
import camera.AnalysisUseCase
import camera.CameraSelector
import camera.FrameAnalyzer
import camera.PreviewUseCase
import com.google.common.util.concurrent.ListenableFuture
import com.pingan.ai.face.manager.PaFaceSecureDetectorManager
import java.util.concurrent.Executors
import options.ScanOptions
import session.DetectorSession
import java.io.File
import support.ScannerClients

/** A task posted once its inputs are ready; the kind selects the task and what the two arguments are. */
class TaskRunner(private val first: Any, private val kind: Int, private val second: Any) : Runnable {
    override fun run() {
        when (kind) {
            8 -> bindScanner(first as ListenableFuture<*>, second as BarcodeScannerView)
            28 -> (first as TelemetryMonitor).uploadFile(second as File)
            9 -> bindFace(first as FacePreviewView, second as ListenableFuture<*>)
        }
    }

    /**
     * Binds the back camera for the scanner view once the provider is ready: a preview on the
     * view's PreviewView, and an analysis whose analyzer and resolution filter are a
     * BarcodeAnalyzer. The executor and the scanner are made anew each time, as stopCamera shuts
     * and closes them.
     */
    private fun bindScanner(future: ListenableFuture<*>, view: BarcodeScannerView) {
        val provider = future.get() as DetectorSession
        view.cameraProvider = provider
        val executor = Executors.newSingleThreadExecutor()
        view.executor = executor
        view.barcodeScanner = ScannerClients.create(ScanOptions(256))
        val analyzer = BarcodeAnalyzer(view)
        val preview = PreviewUseCase()
        preview.setSurfaceProvider(view.previewView.surfaceProvider)
        val analysis = AnalysisUseCase(analyzer)
        analysis.setAnalyzer(executor, analyzer)
        view.previewUseCase = preview
        view.analysisUseCase = analysis
        provider.cameras.unbindAll()
        view.boundCamera =
            provider.cameras.bindToLifecycle(view.activity as LifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    }

    /**
     * Binds the front camera for the face view once the provider is ready: a preview on the view's
     * PreviewView, and an analysis on the view's executor that hands each frame to analyzeFrame.
     * The first bind also sets up the detector, with the view's callback, and starts the
     * detection that the start call could not start before the detector was there; a detection
     * another view still runs on the shared detector is stopped first, as init only clears its
     * started flag.
     */
    private fun bindFace(view: FacePreviewView, future: ListenableFuture<*>) {
        val provider = future.get() as DetectorSession
        view.detectorSession = provider
        if (view.faceDetector == null) {
            val detector = PaFaceSecureDetectorManager.getInstance()
            detector.stopFaceDetect()
            detector.initFaceDetector(view.view.context)
            detector.setOnFaceDetectorListener(FaceDetectCallback(view))
            view.faceDetector = detector
            view.startDetection()
        }
        val preview = PreviewUseCase()
        preview.setSurfaceProvider(view.previewView.surfaceProvider)
        val analysis = AnalysisUseCase(null)
        analysis.setAnalyzer(view.executor, FrameAnalyzer(view::analyzeFrame))
        provider.cameras.unbindAll()
        provider.cameras.bindToLifecycle(view.lifecycleOwner as LifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis)
    }
}
