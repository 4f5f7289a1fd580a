package unnamed

/** Compression of a payload. */
enum class CompressionFormat {
    GZIP
}
