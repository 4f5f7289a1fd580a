package unnamed

/** The kinds of code the scanner reads: a product's barcode, or the wallet's payment QR. */
enum class BarcodeType {
    PRODUCT_BARCODE,
    EXITO_PAY_QR
}
