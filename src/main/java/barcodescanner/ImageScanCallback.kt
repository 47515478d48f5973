package barcodescanner

import android.graphics.Bitmap
import app.handler.ResultHandler
import app.parcel.StringTable
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import refs.StateHolder
import scanning.Barcode

/**
 * The outcome of scanning an image file: the first barcode text that ML Kit finds, or else the text
 * that the view's own QR decoder reads from the bitmap, goes to Dart in the code map; with neither
 * the view answers false, as for the file's other failures. The camera stops either way.
 */
class ImageScanCallback(private val bmp: StateHolder, private val view: BarcodeScannerView) {
    fun onScanned(barcodes: List<Barcode>) {
        send(barcodes.firstNotNullOfOrNull { it.rawValue } ?: decodeBitmap())
    }

    fun onFailure(e: Exception) {
        send(decodeBitmap())
    }

    private fun decodeBitmap(): String? {
        val bitmap = bmp.value as Bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return BarcodeScannerView.decodeQrCode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
    }

    private fun send(text: String?) {
        view.stopCamera()
        if (text == null) {
            view.channel.invokeMethod(StringTable.decode(2079003632), false)
        } else {
            view.channel.invokeMethod(StringTable.decode(2068619490), hashMapOf<String, Any>(ResultHandler.CODE to text))
        }
    }
}
