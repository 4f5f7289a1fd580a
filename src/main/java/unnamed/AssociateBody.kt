package unnamed

import kotlinx.serialization.Serializable

/** Body of associateorderformid: the email the order form is bound to. */
@Serializable
data class AssociateBody(
    val email: String,
    val orderFormId: String
)
