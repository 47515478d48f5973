/*
 * Builds a Flutter platform view that shows a PDF, with a password prompt laid over it when one is
 * needed. The constructor builds the viewer and a detached prompt, then reads the creation
 * arguments. Inline base64 data is written to a cache file and loaded at once; otherwise a URL
 * goes to PdfDownloadTask, which calls loadPdf back when done. loadPdf test-opens the file with
 * Pdfium before display and reports through its callback whether a password is needed.
 */
package barcodescanner

import android.content.Context
import android.graphics.Color
import android.os.ParcelFileDescriptor
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfPasswordException
import com.shockwave.pdfium.PdfiumCore
import app.parcel.StringTable
import io.flutter.plugin.platform.PlatformView
import java.io.File

class PdfPlatformView(val context: Context, args: Map<String, Any?>?) : PlatformView {
    val container = FrameLayout(context)
    val pdfView = PDFView(context, null)
    val passwordField = EditText(context)
    /**
     * Built in init but added to the container only by the reveal listener when a password is
     * required.
     */
    val passwordLayout: LinearLayout
    /**
     * Holds the last file passed to loadPdf, and is set even when that load turns out to need a
     * password.
     */
    var pdfFile: File? = null

    init {
        container.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        pdfView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        val titleLabel = TextView(context).apply {
            text = context.getString(R.string.opening_pdf_common)
            setTextColor(android.graphics.Color.DKGRAY)
            textSize = 16f
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 16)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = 16
            }
        }

        val shape = android.graphics.drawable.GradientDrawable().apply {
            cornerRadius = 24f
            setColor(android.graphics.Color.WHITE)
        }

        passwordField.apply {
            hint = context.getString(R.string.enter_password)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            background = shape
            setTextColor(android.graphics.Color.BLACK)
            setHintTextColor(android.graphics.Color.GRAY)
            setPadding(48, 32, 48, 32)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                bottomMargin = 24
            }
            ViewCompat.setElevation(this, 6f)
        }

        val openButton = Button(context).apply {
            text = context.getString(R.string.open)
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
            setTextColor(android.graphics.Color.BLUE)
            textSize = 16f
            setPadding(0, 20, 0, 0)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = 16
            }
            setOnClickListener(PdfPasswordClickListener(this@PdfPlatformView))
        }

        passwordLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor(StringTable.get(1836216708)))
            setPadding(60, 100, 60, 100)
            addView(titleLabel)
            addView(passwordField)
            addView(openButton)
        }
        // Only the viewer is added now, and the prompt stays detached until a password is
        // detected.
        container.addView(pdfView)

        val base64 = args?.get(StringTable.get(1740987231)) as? String
        val pdfUrl = args?.get(StringTable.get(1094822295)) as? String

        // Base64 data takes precedence over a URL when both are given. If both are missing or
        // blank, nothing is loaded and the view stays empty.
        if (!base64.isNullOrBlank()) {
            // Malformed base64 makes decode throw IllegalArgumentException, which is not caught
            // here and fails view creation.
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            // File names differ only by the millisecond timestamp between a fixed prefix and
            // suffix.
            val file = File(context.cacheDir, StringTable.get(644010928) + System.currentTimeMillis() + StringTable.get(1877829822))
            file.outputStream().use { it.write(bytes) }
            loadPdf(file, ViewRevealListener(this, 0))
        } else if (!pdfUrl.isNullOrBlank()) {
            // The download finishes asynchronously, so loadPdf runs after this constructor has
            // returned.
            PdfDownloadTask(this, context).execute(pdfUrl)
        }
    }

    fun loadPdf(file: File, checkPassword: (Boolean) -> Unit) {
        pdfFile = file
        try {
            val pdfiumCore = PdfiumCore(context)
            // Opening with a null password is a probe: a protected file throws
            // PdfPasswordException before checkPassword(false) or the viewer load runs.
            val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            // use closes the descriptor even if newDocument throws. The probe document is closed
            // at once because PDFView opens the file itself.
            pfd.use { pdfiumCore.closeDocument(pdfiumCore.newDocument(pfd, null)) }
            checkPassword(false)
            pdfView.fromFile(file).load()
        } catch (e: PdfPasswordException) {
            Log.d(StringTable.get(547014708), StringTable.get(414297264))
            // On a password error the viewer is never loaded. Other exceptions, such as a missing
            // file, are not caught here.
            checkPassword(true)
        }
    }

    override fun getView(): View = container
    /**
     * Nothing is released on dispose, and the cache files written above stay in place.
     */
    override fun dispose() {}
}
