package unnamed

/** The balance of a wallet query, as the send screen reads it. */
data class WalletBalance(val availableBalance: WalletAmount)
