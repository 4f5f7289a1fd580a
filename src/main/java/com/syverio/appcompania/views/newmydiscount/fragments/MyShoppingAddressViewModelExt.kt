package com.syverio.appcompania.views.newmydiscount.fragments

import androidx.lifecycle.LiveData
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAddressViewModel

/**
 * The address view model's events under the names the Mi descuento home observes: the session
 * updated with the address, the saving in progress, and a failure.
 */
val MyShoppingAddressViewModel.addresses: LiveData<Boolean> get() = successEvent
val MyShoppingAddressViewModel.selectedAddress: LiveData<Boolean> get() = loadingState
val MyShoppingAddressViewModel.addressError: LiveData<Boolean> get() = errorEvent
