package unnamed

import kotlinx.serialization.Serializable

/** A tax of a QR code's purchase. */
@Serializable
data class QrInfoTaxItem(val tipo: Int = 0, val valor: Double = 0.0, val porcentaje: Double = 0.0)
