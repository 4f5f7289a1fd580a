/*
 * One entry in the QRInfo and PaymentInfo tax lists, holding a type code, an amount and a
 * percentage.
 */
package com.syverio.appcompania.models.wallet

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QRInfoTax(
	@SerializedName(value = "tipo") val type : Int,
	@SerializedName(value = "valor") val value: Double,
	@SerializedName(value = "porcentaje") val percent: Double
): Serializable
