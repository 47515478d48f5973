package app.camera.tasks

import aai.telemetry.TelemetryMonitor
import androidx.lifecycle.LifecycleOwner
import barcodescanner.BarcodeAnalyzer
import barcodescanner.BarcodeScannerView
import camera.AnalysisUseCase
import camera.CameraSelector
import camera.PreviewUseCase
import com.google.common.util.concurrent.ListenableFuture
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
        }
    }

    /**
     * Binds the back camera for the scanner view once the provider is ready: a preview, and an
     * analysis whose analyzer and resolution filter are a BarcodeAnalyzer. The executor and the
     * scanner are made anew each time, as stopCamera shuts and closes them.
     */
    private fun bindScanner(future: ListenableFuture<*>, view: BarcodeScannerView) {
        val provider = future.get() as DetectorSession
        view.cameraProvider = provider
        val executor = Executors.newSingleThreadExecutor()
        view.executor = executor
        view.barcodeScanner = ScannerClients.create(ScanOptions(256))
        val analyzer = BarcodeAnalyzer(view)
        val preview = PreviewUseCase()
        val analysis = AnalysisUseCase(analyzer)
        analysis.setAnalyzer(executor, analyzer)
        view.cameraProcessor = preview
        view.cameraHandle = analysis
        provider.cameras.unbindAll()
        view.cameraController =
            provider.cameras.bindToLifecycle(view.activity as LifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    }
}
