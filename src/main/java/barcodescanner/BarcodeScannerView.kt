/*
 * Hosts a CameraX preview as a Flutter platform view and answers the Dart side over a
 * MethodChannel. Calls from Dart start, restart or stop the camera, add or remove this view as a
 * lifecycle observer, switch the torch, or scan a still image file. The camera is bound on the
 * main executor once the provider future resolves. stopCamera shuts down the executor, closes the
 * scanner and unbinds all use cases, and each failure of the image scan goes through it. Still
 * images are scaled and turned upright by their EXIF orientation, then passed to a temporary
 * scanner through scanBitmap, which reports back through ImageScanCallback.
 */
package barcodescanner

import adapters.CallbackAdapter
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import camera.AnalysisUseCase
import camera.PreviewUseCase
import exif.ExifReader
import imaging.InputFrame
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.io.File
import java.util.concurrent.ExecutorService
import kotlin.math.max
import listeners.TaskListener
import options.ScanOptions
import androidx.camera.view.PreviewView.ImplementationMode
import androidx.camera.view.PreviewView.ScaleType
import com.google.zxing.BinaryBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.MultiFormatReader
import refs.StateHolder
import app.camera.tasks.TaskRunner
import scanning.CodeScanner
import session.BoundCamera
import session.DetectorSession
import app.parcel.StringTable
import app.support.util.CameraProviders
import support.ScannerClients
import tasking.TaskExecutorHolder

class BarcodeScannerView(
    val context: Context,
    val activity: FragmentActivity?,
    messenger: BinaryMessenger,
    params: Map<String?, Any?>?
) : PlatformView, MethodChannel.MethodCallHandler, DefaultLifecycleObserver {

    var cameraProvider: DetectorSession? = null
    var previewUseCase: PreviewUseCase? = null
    var analysisUseCase: AnalysisUseCase? = null
    var boundCamera: BoundCamera? = null
    var executor: ExecutorService? = null

    // Camera preview container
    val container: FrameLayout
    /**
     * Replaced in init by the preview view taken from the inflated layout.
     */
    var previewView: PreviewView = PreviewView(context, null)

    // Barcode scanning
    var barcodeScanner: CodeScanner? = null

    // Communication
    val channel: MethodChannel

    init {
        // Inflate layout with custom layout parameters
        val layoutWidth = params?.get(StringTable.decode(568429792)) as? Double ?: 0.0
        // Width and height come from the creation params in logical pixels; a missing or
        // non-Double value becomes 0.0, which gives a size of zero.
        val layoutHeight = params?.get(StringTable.decode(1555935879)) as? Double ?: 0.0
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.barcode_scanner_view, null)
        container = view.findViewById(R.id.scanner_container)
        previewView = view.findViewById(R.id.scanner_preview)

        // Configure PreviewView
        previewView.setImplementationMode(ImplementationMode.COMPATIBLE)
        // COMPATIBLE makes PreviewView draw through a TextureView; FILL_CENTER crops the preview
        // so it fills the view while keeping its aspect ratio.
        previewView.setScaleType(ScaleType.FILL_CENTER)

        // Apply layout parameters
        val density = context.getResources().getDisplayMetrics().density.toDouble()
        // Converts to physical pixels, truncating: a width of 300 at density 2.75 becomes 825.
        val layoutParams = FrameLayout.LayoutParams(
            (layoutWidth * density).toInt(),
            (layoutHeight * density).toInt(),
            Gravity.CENTER
        )
        previewView.setLayoutParams(layoutParams)

        // MethodChannel
        channel =
            MethodChannel(messenger, StringTable.decode(781114821))
        // From here on, calls on this channel arrive in onMethodCall.
        channel.setMethodCallHandler(this)
    }

    fun startCamera() {
        val cameraProviderFuture = CameraProviders.get(context);
        // The listener runs on the main executor after the provider future completes, so the
        // camera binding happens on the main thread.
        cameraProviderFuture.addListener(TaskRunner(cameraProviderFuture, 8, this), context.getMainExecutor())
    }

    /**
     * Any Exception during teardown is caught and logged, so lifecycle callbacks, dispose and
     * error paths can call this without it throwing.
     */
    fun stopCamera() {
        try {
            // Shutdown the executor
            executor?.shutdown()

            // Close the barcode scanner
            barcodeScanner?.close()

            // Unbind cameras if a session exists
            val session = cameraProvider
            if (session != null) {
                // Unbinding every use case from the session's camera provider stops both preview
                // and analysis.
                session.cameras.unbindAll()
            }

            Log.d(StringTable.decode(1447801824), StringTable.decode(733553922))
        } catch (e: Exception) {
            Log.e(StringTable.decode(1447801824), StringTable.decode(2084984743) + e.message)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            StringTable.decode(1547524171) -> {
                startCamera()
                result.success(null)
                return
            }
            // Removing the observer before adding it keeps a single registration; adding it
            // replays lifecycle events up to the current state, so for a resumed activity onResume
            // may start the camera as well.
            StringTable.decode(1113913473) -> {
                stopCamera()
                activity?.lifecycle?.removeObserver(this)
                activity?.lifecycle?.addObserver(this)
                startCamera()
                result.success(null)
                return
            }
            StringTable.decode(702964478) -> {
                stopCamera()
                result.success(null)
                return
            }
            // After this, onPause and onResume stop and start the camera.
            StringTable.decode(953660245) -> {
                activity?.lifecycle?.addObserver(this)
                startCamera()
                result.success(null)
                return
            }
            // Ends lifecycle handling as well, so a later resume does not restart the camera.
            StringTable.decode(21911322) -> {
                stopCamera()
                activity?.lifecycle?.removeObserver(this)
                result.success(null)
                return
            }
            StringTable.decode(869548147) -> {
              // With no bound camera, the call still replies success and does nothing.
              val camera = boundCamera
              if (camera == null) {
                  result.success(null)
                  return;
              }

              // Toggle the torch: switch on only when it is currently off
              val torchState = camera.info().state.torchState().value
              // Turns the torch on only when its state reads 0; a state of 1 or a null value turns
              // it off.
              camera.host.control.torch.enable(torchState != null && torchState == 0)
              result.success(null)
              return;
            }
            StringTable.decode(567614970) -> {
              val camera = boundCamera
              if (camera != null) {
                  // Turns the torch off if a camera is bound; the reply is success either way.
                  camera.host.control.torch.enable(false)
              }
              Log.d(StringTable.decode(1633464102), StringTable.decode(1177087786))
              result.success(null)
              return;
            }
            StringTable.decode(1229659622) -> {
                val filePath = call.arguments as String
                Log.d(StringTable.decode(1633464102), StringTable.decode(61417121) + filePath)
                // The reply comes at once; the scan's outcome goes to Dart by its own method.
                result.success(null)

                try {
                    // Verificar si el archivo existe
                    val file = File(filePath)
                    // A missing file stops the camera and reports false to Dart through the
                    // channel.
                    if (!file.exists()) {
                        Log.e(StringTable.decode(1633464102), StringTable.decode(315247438) + filePath)
                        stopCamera()
                        channel.invokeMethod(StringTable.decode(2079003632), false)
                        return
                    }

                    // Opciones para decodificación
                    val opts = BitmapFactory.Options().apply {
                        // ARGB_8888 keeps full colour; an immutable bitmap is enough because
                        // scaling and rotating each create a new bitmap.
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                        inMutable = false
                    }

                    // A holder, because the bitmap is replaced by its scaled and rotated versions
                    // and the same holder is handed to ImageScanCallback.
                    val bmp = StateHolder(0)
                    // run is inline, so the return inside it leaves onMethodCall; a file
                    // BitmapFactory cannot decode ends the call after stopping the camera and
                    // reporting false.
                    bmp.value = BitmapFactory.decodeFile(filePath, opts) ?: run {
                        Log.e(StringTable.decode(1633464102), StringTable.decode(563649473) + filePath)
                        stopCamera()
                        channel.invokeMethod(StringTable.decode(2079003632), false)
                        return
                    }

                    Log.d(StringTable.decode(1633464102), StringTable.decode(739399878) + "${(bmp.value as Bitmap).width}x${(bmp.value as Bitmap).height}")

                    val maxDim = max((bmp.value as Bitmap).width, (bmp.value as Bitmap).height)
                    Log.d(StringTable.decode(1633464102), StringTable.decode(1692523004) + "$maxDim" + StringTable.decode(775284786))
                    // Caps the longest side by band: 4000 becomes 1600, 3000 becomes 1400, 2000
                    // becomes 1280, and 1800 or less stays the same.
                    val target = when {
                        maxDim > 3500 -> 1600  // si es muy grande lo escalamos a 1600
                        maxDim > 2500 -> 1400
                        maxDim > 1800 -> 1280
                        else -> maxDim         // sino lo dejamos como está
                    }
                    Log.d(StringTable.decode(1633464102), StringTable.decode(1612875110) + "$target")

                    // Both sides use the same scale, so the aspect ratio holds: a 4000x3000 photo
                    // gets 0.4 and becomes 1600x1200.
                    val scale = target.toFloat() / maxDim
                    val w = ((bmp.value as Bitmap).width * scale).toInt();
                    val h = ((bmp.value as Bitmap).height * scale).toInt();
                    Log.d(StringTable.decode(1633464102), StringTable.decode(1714466102) + "${(bmp.value as Bitmap).width}x${(bmp.value as Bitmap).height}" + StringTable.decode(376480530) + "$w" + "x${h}")

                    // Un solo escalado
                    bmp.value = (bmp.value as Bitmap).run { Bitmap.createScaledBitmap(this, w, h, true) }
                    Log.d(StringTable.decode(1633464102), StringTable.decode(1857913522) + "${(bmp.value as Bitmap).width}x${(bmp.value as Bitmap).height}")

                    // Corregir orientación en una sola transformación
                    val exif = ExifReader(filePath)
                    // Reads the orientation tag as an integer in the file's byte order; an
                    // unparsable value or a missing tag counts as 1, no rotation.
                    val orientation = exif.attribute(StringTable.decode(1814361524))?.let {
                        try {
                            it.intValue(exif.byteOrder)
                        } catch (e: NumberFormatException) {
                            1
                        }
                    } ?: 1
                    // EXIF orientations 6, 3 and 8 are turned 90, 180 and 270 degrees clockwise,
                    // while 1 and the mirrored values are left as they are. A 90 or 270 turn swaps
                    // the sides, so 1600x1200 becomes 1200x1600.
                    bmp.value = when (orientation) {
                          1 -> bmp.value
                          6 -> rotateBitmap(bmp.value as Bitmap, 90f)
                          3 -> rotateBitmap(bmp.value as Bitmap, 180f)
                          8 -> rotateBitmap(bmp.value as Bitmap, 270f)
                          else -> bmp.value
                      }

                    Log.d(StringTable.decode(1633464102), StringTable.decode(2002564181) + "$orientation" + StringTable.decode(1435061113) + "${(bmp.value as Bitmap).width}x${(bmp.value as Bitmap).height}")

                    // The scan runs asynchronously; the callback gets both the bitmap holder and
                    // this view.
                    scanBitmap(bmp.value as Bitmap, ImageScanCallback(bmp, this))

                } catch (e: Exception) {
                    // Any other failure, such as a decode error thrown above, also stops the
                    // camera and reports false, just like the earlier checks.
                    Log.e(StringTable.decode(1633464102), StringTable.decode(576558462) + e.message, e)
                    e.printStackTrace()
                    stopCamera()
                    channel.invokeMethod(StringTable.decode(2079003632), false)
                }
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun getView(): View {
        // Flutter embeds the container found in the inflated layout.
        return container
    }

    override fun dispose() {
        // When the platform view is released, the camera is torn down the same way as for a stop
        // call from Dart.
        stopCamera()
    }

    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.d(StringTable.decode(504038978), StringTable.decode(771722941))
        // While lifecycle handling is on, leaving the foreground releases the camera and onResume
        // binds it again.
        stopCamera()
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.d(StringTable.decode(240823172), StringTable.decode(608015994))
        startCamera()
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    companion object {
        /**
         * Decodifica un código QR de la imagen binaria dada.
         */
        @JvmStatic
        fun decodeQrCode(bitmap: BinaryBitmap): String? {
            try {
                // Limits the reader to QR codes, asks for the slower, more thorough search, and
                // sets the character set used for the decoded text.
                val hints = hashMapOf(
                    DecodeHintType.TRY_HARDER to true,
                    DecodeHintType.POSSIBLE_FORMATS to setOf(BarcodeFormat.QR_CODE),
                    DecodeHintType.CHARACTER_SET to StringTable.decode(1850635200)
                )

                val reader = MultiFormatReader()
                reader.setHints(hints)
                // decodeWithState keeps the hints set just above instead of resetting them.
                val r = reader.decodeWithState(bitmap)
                return r.text
            } catch (e: NotFoundException) {
            } catch (e: Exception) {
                // When no code is found, the method returns null without logging; any other
                // exception is logged and also gives null.
                Log.e(StringTable.decode(1051130363), StringTable.decode(891705373) + "${e.message}", e)
            }
            return null
        }

        // Fallback rápido: escanea un Bitmap con un escáner temporal
        @JvmStatic
        fun scanBitmap(bitmap: Bitmap, handler: ImageScanCallback) {
            // Rotation 0 is logged because the image branch of onMethodCall turns the bitmap
            // upright before calling here.
            val currentLeadTimeMs = SystemClock.elapsedRealtime()
            val image = InputFrame(bitmap);

            val byteCount =
              bitmap.allocationByteCount
            InputFrame.logCreation(
                -1,
                1,
                currentLeadTimeMs,
                bitmap.height,
                bitmap.width,
                byteCount,
                0,
            )

            val option = ScanOptions(256)
            // Each call creates a new scanner instead of reusing the view's camera scanner, and
            // hands it to the completion listener attached below.
            val mlkitFallbackBarcodeScanner = ScannerClients.create(option)

            val barcodeDefferedTask = mlkitFallbackBarcodeScanner.process(image);
            val executor = TaskExecutorHolder.executor
            // ImageScanCallback gets the success result through an adapter and the failure
            // directly.
            barcodeDefferedTask.attachSuccess(executor, TaskListener(10, CallbackAdapter(2, handler)))
            barcodeDefferedTask.attachFailure(executor, TaskListener(11, handler))
            barcodeDefferedTask.addOnCompleteListener(TaskListener(12, mlkitFallbackBarcodeScanner))
        }

        // Helpers
        @JvmStatic
        fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
            // createBitmap applies the rotation with filtering and returns a new bitmap; for 90
            // and 270 its width and height are swapped.
            val matrix = Matrix().apply { postRotate(angle) }
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }
}
