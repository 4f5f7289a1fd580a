package unnamed

import android.util.Log

/**
 * Failure of saveAcceptancePush: only logged. Nothing is stored, so the next lobby start tries
 * again. Shared through INSTANCE.
 */
class PushAcceptanceErrorCallback private constructor() : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        Log.w("PushAcceptance", "saveAcceptancePush failed: " + errors.joinToString { it.message ?: it.code ?: "" })
    }

    companion object {
        @JvmField
        val INSTANCE = PushAcceptanceErrorCallback()
    }
}
