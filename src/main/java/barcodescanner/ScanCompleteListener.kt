/*
 * Runs once a frame's scan task finishes, whatever the outcome: it closes the frame, then reports
 * to Dart through the view's channel.
 */
package barcodescanner

import android.media.Image
import android.util.Log
import camera.CameraFrame
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import refs.FlagHolder
import refs.StateHolder
import app.parcel.StringTable

class ScanCompleteListener(
    val image: Image,
    val imageProxy: CameraFrame,
    val isCancelled: FlagHolder,
    val scanner: BarcodeScannerView,
    val barcodes: StateHolder,
    val hasBarcodeData: FlagHolder
) : OnCompleteListener<Any> {
    override fun onComplete(task: Task<Any>) {
        image.close();
        imageProxy.close();

        // A set cancel flag stops the camera and sends the barcode map; otherwise the data flag
        // alone stops it and sends false; with neither flag set, the camera keeps running.
        if (isCancelled.value) {
            scanner.stopCamera();
            Log.d(StringTable.decode(1047525528), StringTable.decode(350903745))
            scanner.channel.invokeMethod(StringTable.decode(2068619490), barcodes.value);
        } else {
          if (hasBarcodeData.value) {
            scanner.stopCamera();
            Log.d(StringTable.decode(1047525528), StringTable.decode(746038608))
            scanner.channel.invokeMethod(StringTable.decode(1077280843), false);
          }
        }
    }
}
