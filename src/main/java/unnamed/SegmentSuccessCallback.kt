package unnamed

import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel

/** Success of the brand-segment request: the response goes to the lobby as Result.success. */
class SegmentSuccessCallback(val model: LobbyViewModel) : (SegmentResponse) -> Unit {
    override fun invoke(response: SegmentResponse) {
        model.onSegmentResult(Result.success(response))
    }
}
