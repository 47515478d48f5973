// Stand-in for androidx ExifInterface's attribute reading: android.media.ExifInterface reads the
// file. Its values come already decoded, so an attribute's integer needs no byte order; byteOrder
// is there for the callers' signature.
package exif

import android.media.ExifInterface
import java.nio.ByteOrder

class ExifReader(path: String) {
    private val exif = ExifInterface(path)
    val byteOrder: ByteOrder = ByteOrder.BIG_ENDIAN

    fun attribute(tag: String): Attribute? = exif.getAttribute(tag)?.let { Attribute(it) }

    class Attribute(private val value: String) {
        /** Throws NumberFormatException when the value is no integer. */
        fun intValue(byteOrder: ByteOrder): Int = value.trim().toInt()
    }
}
