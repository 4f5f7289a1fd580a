package unnamed

import kotlinx.serialization.Serializable

/** Response of deleteuseraccount: whether the account was deleted, or errors. */
@Serializable
data class DeleteUserAccountResponse(
    val errors: List<ServiceError> = emptyList(),
    val deleteUserAccount: Boolean? = null
)
