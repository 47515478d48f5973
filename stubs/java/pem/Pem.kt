// Stand-in for BouncyCastle's PemObject and PemWriter: a typed block written as PEM text, its
// content in Base64 lines as long as the writer's buffer.
package pem

import java.io.Closeable
import java.io.Writer
import java.util.Base64

class PemBlock {
    var type = ""
    var headers: List<Any?> = NO_HEADERS
    var content = ByteArray(0)

    companion object {
        @JvmField
        val NO_HEADERS: List<Any?> = emptyList()
    }
}

class PemTextWriter(private val out: Writer) : Closeable {
    var buffer = CharArray(64)

    fun writeBlock(block: PemBlock) {
        out.write("-----BEGIN ${block.type}-----\n")
        block.headers.forEach { out.write("$it\n") }
        if (block.headers.isNotEmpty()) out.write("\n")
        val text = Base64.getEncoder().encodeToString(block.content)
        for (start in text.indices step buffer.size) {
            val end = minOf(start + buffer.size, text.length)
            text.toCharArray(buffer, 0, start, end)
            out.write(buffer, 0, end - start)
            out.write("\n")
        }
        out.write("-----END ${block.type}-----\n")
    }

    override fun close() = out.close()
}
