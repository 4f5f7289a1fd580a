package unnamed

import kotlinx.serialization.Serializable

/**
 * The session's tokens: access, refresh and session token, plus the segment and region of the
 * session. token is the session token.
 */
@Serializable
data class SessionTokens(
    val accessToken: String = "",
    val refreshToken: String = "",
    val sessionToken: String = "",
    val vtexSegment: String = "",
    val regionId: String = "",
    /** The store-pickup text the shopping screens show. */
    val pickupText: String = ""
) {
    val token: String get() = sessionToken
    /** The segment and the session token under the names the fashion screens read. */
    val segment: String get() = vtexSegment
    val session: String get() = sessionToken
    /** The session's id, as the price checker's temporary list reads it. */
    val id: String get() = sessionToken
    /** The favourites' name of the session's segment (it goes where the catalog asks vtex-segment). */
    val userId: String get() = vtexSegment
}
