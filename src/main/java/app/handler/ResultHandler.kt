package app.handler

import refs.FlagHolder
import refs.StateHolder
import scanning.Barcode

/**
 * The live scan's success handler (kind 1): keeps the barcodes found, puts the text of a barcode
 * that has one into the code map and sets `found`; a barcode with no text sets `unreadable`.
 * ScanCompleteListener then sends the map for `found`, or false for `unreadable` alone.
 */
class ResultHandler(
    private val result: StateHolder,
    private val unreadable: FlagHolder,
    private val codes: StateHolder,
    private val found: FlagHolder,
    kind: Int,
) : (Any?) -> Unit {
    override fun invoke(barcodes: Any?) {
        result.value = barcodes
        for (barcode in barcodes as List<Barcode>) {
            val text = barcode.rawValue
            if (text == null) {
                unreadable.value = true
            } else {
                (codes.value as HashMap<String, Any>)[CODE] = text
                found.value = true
            }
        }
    }

    companion object {
        /** The key of a code's text in the map that goes to Dart. */
        const val CODE = "rawValue"
    }
}
