package unnamed

import com.syverio.appcompania.models.wallet.PaymentInfo
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/** Answer of paymentqr / cancelqr: the receipt (as JSON, read into PaymentInfo) and errors. */
@Serializable
data class PaymentQrResponse(
    val code: Int = 0,
    val data: kotlinx.serialization.json.JsonObject? = null,
    val errors: List<ServiceError> = emptyList()
) {
    /** The receipt, read with the names of PaymentInfo's fields. */
    @Transient
    val paymentInfo: PaymentInfo? = data?.let { com.google.gson.Gson().fromJson(it.toString(), PaymentInfo::class.java) }
}
