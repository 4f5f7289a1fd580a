/*
 * Holds the outcome of a wallet payment as Gson reads it from JSON, with each Kotlin property
 * bound to a Spanish JSON key through @SerializedName; implementing Serializable lets the whole
 * object go through Java serialization.
 */
package com.syverio.appcompania.models.wallet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Store name, date, network, purchase value, tip type and tip value have no default and must be
 * given when built in Kotlin; the other fields may be omitted, and taxes then default to an empty
 * list.
 */
data class PaymentInfo(
    @SerializedName("trazaId") val trazaId: String? = null,
    @SerializedName("IdTransaccion") val idTransaction: String? = null,
    @SerializedName(value = "codigoRespuesta") val codeResponse: String? = null,
    @SerializedName(value = "nombreComercio") val storeName: String,
    @SerializedName(value = "codigoUnicoComercio") val storeCode: String? = null,
    @SerializedName(value = "fechaTransaccion") val dateTransaction: String,
    @SerializedName(value = "red") val red: String,
    @SerializedName(value = "valorCompra") val purchaseValue: Double,
    @SerializedName(value = "tipoPropina") val tipType: Int,
    @SerializedName(value = "valorPropina") val tipValue: Double,
    @SerializedName(value = "impuestos") val tax: List<QRInfoTax> = emptyList(),
    @SerializedName(value = "estadoTransaccion") val transactionState: String? = null,
    @SerializedName(value = "valorTotal") val totalValue: Double? = null,
    @SerializedName(value = "numeroAprobacion") val approvalNumber: String? = null
): Serializable
