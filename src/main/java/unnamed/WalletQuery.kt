package unnamed

import kotlinx.serialization.Serializable

/**
 * Answer of the wallet query: its status code (WalletQueryResponseCode), the wallet when the
 * client has one, and the session's expiry in minutes.
 */
@Serializable
data class WalletQuery(
    val code: Int = 0,
    val message: String? = null,
    val data: WalletQueryData = WalletQueryData(),
    val errors: List<ServiceError> = emptyList()
) {
    val isSuccess: Boolean get() = errors.isEmpty()
    val result: WalletQueryData get() = data
}
