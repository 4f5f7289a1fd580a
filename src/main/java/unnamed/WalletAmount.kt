package unnamed

/** An amount of money. */
data class WalletAmount(val doubleValue: Double)
