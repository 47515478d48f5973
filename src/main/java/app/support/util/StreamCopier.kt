/*
 * Copies input to output in 8192-byte chunks until read signals end of stream, returning the byte
 * count; neither stream is closed.
 */
package app.support.util

import java.io.InputStream
import java.io.OutputStream

object StreamCopier {
    fun copyStream(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(8192); var copied = 0L; var bytesRead = input.read(buffer)
        while (bytesRead >= 0) { output.write(buffer, 0, bytesRead); copied += bytesRead; bytesRead = input.read(buffer) }
        return copied
    }
}
