package unnamed

/**
 * Where the lobby's own requests stand: whether one is running and when the last one finished
 * (0 before any).
 */
class LobbyRequestState(
    var isLoading: Boolean = false,
    var lastFinishedAt: Long = 0L
)
