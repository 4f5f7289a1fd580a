package unnamed

import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel

/** Failure of the brand-segment request: the errors go to the lobby as Result.failure. */
class SegmentErrorCallback(val model: LobbyViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        model.onSegmentResult(Result.failure(SegmentException(null, errors)))
    }
}
