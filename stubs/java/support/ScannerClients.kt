// Stand-in for ML Kit's BarcodeScanning.getClient.
package support

import options.ScanOptions
import scanning.CodeScanner

object ScannerClients {
    @JvmStatic
    fun create(options: ScanOptions) = CodeScanner(options)
}
