package unnamed

import kotlinx.serialization.Serializable

/** Response of savedatelogin: the saved date or errors. */
@Serializable
data class DateLoginResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: DateLogin = DateLogin()
)
