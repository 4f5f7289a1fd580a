package unnamed

/**
 * View helper the lobby keeps a slot for (LobbyFragment.lobbyViewHelper); the lobby assigns and
 * calls nothing of it yet.
 */
class LobbyViewHelper
