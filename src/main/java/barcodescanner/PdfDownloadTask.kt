/*
 * Downloads a PDF from a URL on a background thread into a timestamped cache file, then passes it
 * to the owning view's loadPdf on the main thread.
 */
package barcodescanner

import android.content.Context
import android.os.AsyncTask
import app.parcel.StringTable
import java.io.File
import java.net.URL

class PdfDownloadTask(private val owner: PdfPlatformView, private val context: Context) : AsyncTask<String, Void, File?>() {

    override fun doInBackground(vararg params: String): File? {
        try {
            val inputStream = URL(params[0]).openConnection().getInputStream()
            val file = File(context.cacheDir, StringTable.get(1730824645) + System.currentTimeMillis() + StringTable.get(1458665287))
            inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A null result from a failed download is ignored, so the view stays empty.
     */
    override fun onPostExecute(result: File?) {
        result?.let {
            owner.loadPdf(it, ViewRevealListener(owner, 1))
        }
    }
}
