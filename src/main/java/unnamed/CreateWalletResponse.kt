package unnamed

/** The createwallet answer's data under the name its callers use. */
typealias CreateWalletResponse = WalletResult
