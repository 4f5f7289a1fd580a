package com.syverio.appcompania.views.wallet.fragment.lobby

import com.syverio.appcompania.models.wallet.WalletCommonItem

/** One option of the wallet's home as its list shows it: the option and its place in the list. */
data class UIWalletOption(val item: WalletCommonItem, val position: Int)
