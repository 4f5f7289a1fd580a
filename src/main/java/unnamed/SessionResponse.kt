package unnamed

import kotlinx.serialization.Serializable

/** Answer of validateSession: the errors and the result. SessionResponse(text) decodes a raw body. */
@Serializable
data class SessionResponse(
    val errors: List<ServiceError> = emptyList(),
    val result: SessionResult = SessionResult()
) {
    companion object {
        operator fun invoke(text: String): SessionResponse = responseJson.decodeFromString(text)
    }
}
