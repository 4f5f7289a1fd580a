package com.syverio.appcompania.views.wallet.fragment.help_center

/** The help list's state: its entries are being shown, or they are shown. */
sealed class OrderState {
    object Loading : OrderState()
    object Success : OrderState()
}
