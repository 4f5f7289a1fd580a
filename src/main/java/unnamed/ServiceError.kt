package unnamed

import kotlinx.serialization.Serializable

/** An error item of a backend response: a code and its message. */
@Serializable
data class ServiceError(
    val code: String? = null,
    val message: String? = null
) {
    val id: String? get() = code
    val status: String? get() = code
    val description: String? get() = message
    val errorCode: String? get() = code
    val data: String? get() = message
}
