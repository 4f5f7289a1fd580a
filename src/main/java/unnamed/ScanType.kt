package unnamed

/** What the barcode reader is set up to read. */
enum class ScanType {
    CHECK_PRICE_BARCODE
}
