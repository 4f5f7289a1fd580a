/*
 * Binds an already inflated view through ViewModelBinding and adds only a settable
 * ValidateWalletQueryFragment reference; no views are looked up here.
 */
package com.syverio.appcompania.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.views.wallet.fragment.validate.ValidateWalletQueryFragment
import unnamed.ViewModelBinding

/** Binding of fragment_wallet_validation_query: the waiting screen while the wallet is checked. */
class FragmentWalletValidationQueryBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Null until a caller assigns it; this class never reads it itself.
     */
    var fragment: ValidateWalletQueryFragment? = null

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletValidationQueryBinding(bindingComponent, view)
    }
}
