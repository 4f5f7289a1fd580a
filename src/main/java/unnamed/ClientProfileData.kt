package unnamed

/**
 * What a code login hands to UpdateProfileUseCase: the login's auth cookie, the cookie kept with it
 * and the local order form's id.
 */
data class ClientProfileData(
    val authCookieValue: String,
    val cookie: String,
    val orderFormId: String
)
