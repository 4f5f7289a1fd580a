package unnamed

/**
 * The createwallet answer as the personal-data screen reads it: its data (body: code, message,
 * identifiers) and the wallet session's length in seconds (timeInitial).
 */
data class CreateWalletResponse(
    val body: WalletResult,
    val timeInitial: String? = body.timeInitial
)
