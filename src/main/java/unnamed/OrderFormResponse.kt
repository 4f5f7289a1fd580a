package unnamed

import kotlinx.serialization.Serializable

/** Response of the order form calls (create, associate, channel): the order form or errors. */
@Serializable
data class OrderFormResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: AssociationResult? = null
)
