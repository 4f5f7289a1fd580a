package unnamed

/** Wallet entry of the lobby's service bar. */
interface LobbyWalletListener {
    /** Scrolls the service bar to the wallet entry. */
    fun scrollToWalletService()

    /** Opens the wallet on its own when it is the first service. */
    fun onWalletAutoOpen()
}
