package adapters

import barcodescanner.ImageScanCallback
import scanning.Barcode

/** Hands a task's result on; kind 2 gives an image scan's barcodes to its ImageScanCallback. */
class CallbackAdapter(private val kind: Int, private val target: Any) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (kind == 2) (target as ImageScanCallback).onScanned(result as List<Barcode>)
    }
}
