/*
 * Turns compressed bytes back into plain bytes, choosing the decoder by the format given.
 */
package unnamed

import java.util.zip.GZIPInputStream

/** Decompresses payloads (category products come gzipped). */
object Compression {
    fun decompress(bytes: ByteArray, format: CompressionFormat): ByteArray = when (format) {
        CompressionFormat.GZIP -> GZIPInputStream(bytes.inputStream()).use { it.readBytes() }
    }
}
