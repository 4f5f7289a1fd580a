package com.syverio.appcompania.viewmodels.wallet

import com.syverio.appcompania.models.wallet.WalletHelpCenterModel
import unnamed.BaseViewModel
import unnamed.GetItemsMenuHelpCenterUseCase
import unnamed.LiveValue

class WalletHelpViewModel(
    private val getItemsMenuHelpCenterUseCase: GetItemsMenuHelpCenterUseCase
) : BaseViewModel() {

    /**
     * isLoading starts false. The other holders start with no value until something is posted.
     */
    var selectedHelpItem = LiveValue<WalletHelpCenterModel>()
    val isLoading = LiveValue<Boolean>(false)
    val isError = LiveValue<Boolean>()
    val helpCenterItems = LiveValue<List<WalletHelpCenterModel>>()
}
