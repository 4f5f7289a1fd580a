package unnamed

import kotlinx.serialization.Serializable

/** The wallet part of a wallet query: the wallet (null without one) and its available balance. */
@Serializable
data class WalletQueryData(
    val wallet: WalletAccount? = null,
    val availableBalance: String? = null,
    val caducidadSesion: String? = null
) {
    val orFromSelectionSet: WalletQueryData get() = this
    val balance: WalletBalance get() = WalletBalance(WalletAmount(availableBalance?.toDoubleOrNull() ?: 0.0))
}
