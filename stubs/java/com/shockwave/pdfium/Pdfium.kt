// Stand-in for pdfium-android (PdfiumCore, PdfDocument, PdfPasswordException), a native library:
// the PDF work is PDFBox's (open with a password, page count, page size, render a page).
package com.shockwave.pdfium

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException
import org.apache.pdfbox.rendering.PDFRenderer

/** The document's password is missing or wrong. */
class PdfPasswordException(message: String?) : IOException(message)

class PdfDocument internal constructor(internal val document: PDDocument)

class PdfiumCore(context: Context) {
    /** Opens the file behind [fd] from its start; a protected file opens only with its [password]. */
    fun newDocument(fd: ParcelFileDescriptor, password: String?): PdfDocument = try {
        PdfDocument(Loader.loadPDF(FileInputStream(fd.fileDescriptor).readBytes(), password ?: ""))
    } catch (e: InvalidPasswordException) {
        throw PdfPasswordException(e.message)
    }

    fun getPageCount(doc: PdfDocument) = doc.document.numberOfPages

    fun getPageWidthPoint(doc: PdfDocument, index: Int) = doc.document.getPage(index).mediaBox.width.toInt()

    fun getPageHeightPoint(doc: PdfDocument, index: Int) = doc.document.getPage(index).mediaBox.height.toInt()

    /** Draws page [index], scaled to [width] x [height], into [bitmap] at ([x], [y]). */
    fun renderPageBitmap(doc: PdfDocument, bitmap: Bitmap, index: Int, x: Int, y: Int, width: Int, height: Int) {
        val image = PDFRenderer(doc.document).renderImage(index, width.toFloat() / getPageWidthPoint(doc, index))
        val w = minOf(width, image.width)
        val h = minOf(height, image.height)
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, x, y, w, h)
    }

    fun closeDocument(doc: PdfDocument) = doc.document.close()
}
