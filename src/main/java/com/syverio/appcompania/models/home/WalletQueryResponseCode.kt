package com.syverio.appcompania.models.home

/** Status codes of the wallet query: what the client may do with the wallet. */
enum class WalletQueryResponseCode(val code: Int) {
    FIT_FOR_WALLET(1001),
    LINK_REQUIRED(1002),
    WALLET_ANOTHER_CLIENT(1003),
    DATA_UPDATE(1004),
    NOT_FIT_FOR_WALLET(1005),
    WITH_WALLET(1006)
}
