/*
 * Handles the confirm click on a PDF password prompt. It tests the typed password against the
 * file; if the password opens the document, it reloads the PDF view with that password and removes
 * the prompt. Otherwise it shows a toast and resets the field.
 */
package barcodescanner

import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.Toast
import com.shockwave.pdfium.PdfPasswordException
import com.shockwave.pdfium.PdfiumCore
import app.parcel.StringTable

class PdfPasswordClickListener(
    private val pdfPlatformView: PdfPlatformView
) : View.OnClickListener {

    override fun onClick(view: View) {
        val editText = pdfPlatformView.passwordField
        val context = pdfPlatformView.context
        val password = editText.text.toString()
        val file = pdfPlatformView.pdfFile

        // Opens and closes the document only as a check. The descriptor is closed by use, a wrong
        // password returns false, and any other failure is printed and also returns false.
        fun validatePassword(): Boolean {
            return try {
                val core = PdfiumCore(context)
                val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                fd.use {
                    val doc = core.newDocument(fd, password)
                    core.closeDocument(doc)
                }
                true
            } catch (e: PdfPasswordException) {
                false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        if (!validatePassword()) {
            Toast.makeText(
                context,
                context.getString(R.string.pdf_invalid_password),
                Toast.LENGTH_SHORT
            ).show()
            pdfPlatformView.passwordField.setText(StringTable.decode(475081675))
            return
        }

        pdfPlatformView.pdfView.recycle()
        pdfPlatformView.pdfView
            .fromFile(pdfPlatformView.pdfFile)
            .password(password)
            .load()

        pdfPlatformView.container.removeView(pdfPlatformView.passwordLayout)
    }
}
