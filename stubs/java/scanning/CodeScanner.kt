// Stand-in for ML Kit's BarcodeScanner and its Barcode result: ZXing finds the code. A frame's
// rotation is not applied, as a QR code reads the same in any rotation.
package scanning

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import imaging.InputFrame
import options.ScanOptions

/** A barcode found; rawValue is its text. */
class Barcode(val rawValue: String?)

class CodeScanner(private val options: ScanOptions) {
    private var closed = false

    /** The task has the barcodes found (none, or the one ZXing reads), or fails once the scanner is closed. */
    fun process(frame: InputFrame): Task<List<Barcode>> {
        val source = TaskCompletionSource<List<Barcode>>()
        if (closed) {
            source.setException(IllegalStateException("This detector is already closed!"))
        } else {
            source.setResult(scan(frame))
        }
        return source.task
    }

    fun close() {
        closed = true
    }

    private fun scan(frame: InputFrame): List<Barcode> {
        val hints = HashMap<DecodeHintType, Any>()
        hints[DecodeHintType.TRY_HARDER] = true
        if (options.formats and 256 != 0) hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(BarcodeFormat.QR_CODE)
        return try {
            listOf(Barcode(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(luminance(frame))), hints).text))
        } catch (e: ReaderException) {
            emptyList()
        }
    }

    /** The bitmap's pixels, or the camera image's Y plane. */
    private fun luminance(frame: InputFrame): LuminanceSource {
        frame.bitmap?.let {
            val pixels = IntArray(it.width * it.height)
            it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)
            return RGBLuminanceSource(it.width, it.height, pixels)
        }
        val plane = frame.image!!.planes[0]
        val buffer = plane.buffer.duplicate()
        buffer.rewind()
        val luma = ByteArray(buffer.remaining()).also { buffer.get(it) }
        return PlanarYUVLuminanceSource(luma, plane.rowStride, frame.height, 0, 0, frame.width, frame.height, false)
    }
}
