package unnamed

import kotlinx.serialization.Serializable

/** Body of movementsquery: origin, user, customer, account and identification. */
@Serializable
data class MovementsRequest(
    val origin: String,
    val userId: String,
    val customerId: String,
    val accountNumber: String,
    val identification: IdentificationData
)
