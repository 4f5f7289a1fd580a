package unnamed

import kotlinx.serialization.Serializable

/** The wallet identifiers stored under "identificadorWallet": their type and value. */
@Serializable
data class WalletIdentifiers(val type: String = "", val value: String = "")
