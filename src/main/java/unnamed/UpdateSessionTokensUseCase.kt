package unnamed

import kotlinx.coroutines.launch
import repository.security.SecurityRepository

/**
 * Asks the security service for new session tokens for the session's new commerce context
 * (POST sec/updatesessiontokens); the callback gets the tokens and whether the place has coverage.
 */
class UpdateSessionTokensUseCase(private val context: android.content.Context) {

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

    /** The answer to a session update for a chosen address (chooseAddress tells which flow asked). */
    interface Callback {
        fun onSessionUpdated(tokens: SessionTokens, chooseAddress: Boolean?, isCovered: Boolean) =
            onTokensUpdated(tokens, chooseAddress, isCovered)
        fun onSessionTokensResult(errors: List<ServiceError>, chooseAddress: Boolean?) = onSessionTokensError(errors, chooseAddress)
        /** The same answers under the add-address screen's names. */
        fun onTokensUpdated(tokens: SessionTokens, isClosed: Boolean?, coverage: Boolean) =
            updateSessionOnResponseSuccess(tokens, isClosed, coverage)
        fun onSessionTokensError(errors: List<ServiceError>, isClosed: Boolean?) = onUpdateSessionTokensError(errors, isClosed)
        /** The same answers under the store screens' names. */
        fun updateSessionOnResponseSuccess(tokens: SessionTokens, shouldIncreaseSessionId: Boolean?, hasCoverage: Boolean) {}
        fun onUpdateSessionTokensError(errors: List<ServiceError>, shouldIncreaseSessionId: Boolean?) {}
    }

    fun execute(input: UpdateSessionInput, callback: Callback) = execute(input, callback, 1, false)

    /** The session updated for the place of [input] (version is the token version the screen uses). */
    fun execute(input: UpdateSessionInput, callback: Callback, version: Int, chooseAddress: Boolean) {
        val parameters = UpdateSessionTokensParameters(
            sessionToken = SharedPreferenceUtils.getSessionTokens(context)?.sessionToken,
            accessToken = input.accessToken,
            location = input.location
        )
        SecurityRepository().updateSessionTokens(
            Environment.PROD, "exito", parameters,
            { response ->
                val tokens = response.value
                if (tokens == null) callback.onSessionTokensResult(response.errors, chooseAddress)
                else callback.onSessionUpdated(tokens, chooseAddress, response.errors.isEmpty())
            },
            { errors -> callback.onSessionTokensResult(errors, chooseAddress) }
        )
    }

    fun execute(request: UpdateSessionRequest, callback: SessionCallback) {
        SecurityRepository().updateSessionTokens(
            Environment.PROD, "exito", UpdateSessionTokensParameters(sessionToken = request.sessionToken, iccommerceToken = request.iccommerceToken),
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

    // delivery: the store screens' session update.
    /**
     * The session (the stored session token) moved to a chosen store's place: the request's
     * access token and coverage (the store's country and coordinates) go with it.
     */
    fun execute(request: UpdateSessionTokensRequest, callback: Callback) {
        val parameters = UpdateSessionTokensParameters(
            sessionToken = SharedPreferenceUtils.getSessionTokens(context)?.sessionToken,
            accessToken = request.accessToken,
            coverage = request.coverage
        )
        SecurityRepository().updateSessionTokens(
            Environment.PROD, "exito", parameters,
            { response ->
                val tokens = response.value
                if (tokens == null) callback.onSessionTokensResult(response.errors, null)
                else callback.onSessionUpdated(tokens, null, response.errors.isEmpty())
            },
            { errors -> kotlinx.coroutines.MainScope().launch { callback.onSessionTokensResult(errors, null) } }
        )
    }
}
