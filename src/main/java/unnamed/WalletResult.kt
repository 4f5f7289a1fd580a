package unnamed

import kotlinx.serialization.Serializable

/** The data of a createwallet answer: its code (CreateWalletResponseCode) and message. */
@Serializable
data class WalletResult(
    val code: Int = 0,
    val message: String? = null,
    val timeInitial: String? = null,
    /** The new wallet's identifiers (type and value), kept for its SMS codes. */
    val identifiers: WalletIdentifiers? = null
)
