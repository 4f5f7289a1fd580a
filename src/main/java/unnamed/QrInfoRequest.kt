package unnamed

import kotlinx.serialization.Serializable

/** Body of getqrinfo: the scanned QR text. */
@Serializable
data class QrInfoRequest(val textQR: String)
