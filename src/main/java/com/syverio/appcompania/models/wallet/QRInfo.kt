/*
 * Holds the data for a QR payment, which Gson maps from Spanish JSON keys, with the same purchase,
 * tip, tax and store fields as PaymentInfo.
 */
package com.syverio.appcompania.models.wallet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only the tax list has a default, an empty list, so every other field must be passed when this is
 * built in Kotlin.
 */
data class QRInfo (
    @SerializedName(value = "textQR") val textQR: String,
    @SerializedName(value = "tipoQR") val typeQR: Int,
    @SerializedName(value = "valorCompra") val purchaseValue: Double,
    @SerializedName(value = "tipoPropina") val tipType: Int,
    @SerializedName(value = "valorPropina") val tipValue: Double,
    @SerializedName("impuestos") val tax: List<QRInfoTax> = emptyList(),
    @SerializedName(value = "nombreComercio") val storeName: String,
    @SerializedName(value = "codigoUnicoComercio") val storeCode: String,
    @SerializedName(value = "tipoQrEmvCo") val tipoQrEmvCo: Int,
    @SerializedName("tipoTransaccion") val typeTransaction: Int
): Serializable
