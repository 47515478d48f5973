// Stand-in for ML Kit's BarcodeScannerOptions: the barcode formats to find, as ML Kit's bits
// (256 is QR_CODE; 0 is all formats).
package options

class ScanOptions(val formats: Int)
