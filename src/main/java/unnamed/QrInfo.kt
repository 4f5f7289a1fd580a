package unnamed

import kotlinx.serialization.Serializable

/** The payment a QR code asks for: store, purchase, tip and taxes. */
@Serializable
data class QrInfo(
    val textQR: String = "",
    val tipoQR: Int = 0,
    val valorCompra: Double = 0.0,
    val tipoPropina: Int = 0,
    val valorPropina: Double = 0.0,
    val impuestos: List<QrInfoTaxItem> = emptyList(),
    val nombreComercio: String = "",
    val codigoUnicoComercio: String = "",
    val tipoQrEmvCo: Int = 0,
    val tipoTransaccion: Int = 0
)
