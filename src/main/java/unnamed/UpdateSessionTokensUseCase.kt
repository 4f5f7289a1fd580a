package unnamed

import repository.security.SecurityRepository

/**
 * Asks the security service for new session tokens for the session's new commerce context
 * (POST sec/updatesessiontokens); the callback gets the tokens and whether the place has coverage.
 */
class UpdateSessionTokensUseCase {

    interface SessionCallback {
        fun saveSessionTokens(tokens: SessionTokens, flag: Boolean?, hasCoverage: Boolean)
        fun onSessionUpdateError(errors: List<ServiceError>, flag: Boolean?)
    }

    /** The session's tokens asked for again, waited on: whether the service gave them. */
    suspend fun updateTokens(): Boolean = kotlinx.coroutines.suspendCancellableCoroutine { continuation ->
        SecurityRepository().updateSessionTokens(
            Environment.PROD, "exito", UpdateSessionTokensParameters(),
            { response -> if (continuation.isActive) continuation.resume(response.errors.isEmpty() && response.value != null) {} },
            { if (continuation.isActive) continuation.resume(false) {} }
        )
    }

    fun execute(request: UpdateSessionRequest, callback: SessionCallback) {
        SecurityRepository().updateSessionTokens(
            Environment.PROD, "exito", UpdateSessionTokensParameters(),
            // A refusal (errors and no tokens) is an error: saving a token set without its region
            // would leave the session without one.
            { response ->
                val tokens = response.value
                if (tokens == null && response.errors.isNotEmpty()) callback.onSessionUpdateError(response.errors, null)
                else callback.saveSessionTokens(tokens ?: SessionTokens(sessionToken = request.sessionToken), null, response.errors.isEmpty())
            },
            { errors -> callback.onSessionUpdateError(errors, null) }
        )
    }
}
