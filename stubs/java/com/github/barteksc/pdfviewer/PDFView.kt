// Stand-in for AndroidPdfViewer's PDFView: opens the file through the PdfiumCore stand-in (PDFBox)
// and shows its first page across the view's width.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import java.io.File
import java.io.IOException

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val pdfium = PdfiumCore(context)
    private var document: PdfDocument? = null
    private var page: Bitmap? = null
    var pageCount = 0
        private set

    fun fromFile(file: File?) = Configurator(file)

    /** Closes the document shown; the view is empty until the next load. */
    fun recycle() {
        document?.let(pdfium::closeDocument)
        document = null
        page = null
        pageCount = 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        page?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, width * it.height / it.width), null) }
    }

    inner class Configurator(private val file: File?) {
        private var password: String? = null

        fun password(password: String?) = apply { this.password = password }

        /** Opens the file and renders its first page; a file that does not open is logged, as the viewer reports it. */
        fun load() {
            recycle()
            try {
                val doc = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pdfium.newDocument(it, password) }
                val w = pdfium.getPageWidthPoint(doc, 0)
                val h = pdfium.getPageHeightPoint(doc, 0)
                page = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { pdfium.renderPageBitmap(doc, it, 0, 0, 0, w, h) }
                document = doc
                pageCount = pdfium.getPageCount(doc)
                invalidate()
            } catch (e: IOException) {
                Log.e("PDFView", "load failed", e)
            }
        }
    }
}
