package unnamed

import kotlinx.serialization.Serializable

/**
 * The order form as the sync service exchanges it: sent built from the local order form, and
 * answered with the server's version of it.
 */
@Serializable
data class OrderFormLocal(
    val items: ItemChanges? = null,
    val clientProfileData: ClientProfile? = null,
    val shippingData: ShippingInfo? = null,
    val paymentData: PaymentData? = null,
    val validateCoverage: CoverageValidation? = null,
    val totalQuantityItems: Int? = null,
    val orderFormId: String? = null,
    val salesChannel: Int? = null
)
