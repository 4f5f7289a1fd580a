/*
 * Binds the send-money screen on the ViewModelBinding base, looking up every view once at
 * construction: the balance views inside the balanceSection subtree and the rest from the root.
 * The two editable fields are registered with twoWay in init. Each registration takes a lambda
 * that resolves the current viewModel's property when it is called, so replacing viewModel needs
 * no new registration. Setting viewModel stores it and then calls bindViewModel.
 */
package com.syverio.appcompania.databinding

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletSendViewModel
import unnamed.CurrencyEditText
import unnamed.LoadingButton
import unnamed.ViewModelBinding

/**
 * Binding of fragment_wallet_send: the balance section, the number and amount fields (bound both
 * ways to the view model's numberInput and amountInput), the quick amounts and the send button.
 */
class FragmentWalletSendBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Searches only the subtree it is given, so these ids resolve inside balanceSection even if
     * the same ids appear elsewhere in the screen.
     */
    class BalanceSection(root: View) {
        val balanceToggle: CompoundButton = root.findViewById(R.id.balanceToggle)
        val balanceContent: View = root.findViewById(R.id.balanceContent)
        val balanceText: TextView = root.findViewById(R.id.balanceText)
        val balanceLoading: View = root.findViewById(R.id.balanceLoading)
        val balanceError: View = root.findViewById(R.id.balanceError)
        val balanceErrorText: TextView = root.findViewById(R.id.balanceErrorText)
        val balanceRetry: View = root.findViewById(R.id.balanceRetry)
        val balanceRefresh: View = root.findViewById(R.id.balanceRefresh)
    }

    val balanceSection = BalanceSection(root.findViewById(R.id.balanceSection))
    val numberLayout: TextInputLayout = root.findViewById(R.id.numberLayout)
    val numberEdit: EditText = root.findViewById(R.id.numberEdit)
    val amountInput: CurrencyEditText = root.findViewById(R.id.amountInput)
    val quickAmountOne: TextView = root.findViewById(R.id.quickAmountOne)
    val quickAmountTwo: TextView = root.findViewById(R.id.quickAmountTwo)
    val quickAmountThree: TextView = root.findViewById(R.id.quickAmountThree)
    val clearButton: View = root.findViewById(R.id.clearButton)
    val refreshButton: View = root.findViewById(R.id.refreshButton)
    val withdrawButton: LoadingButton = root.findViewById(R.id.withdrawButton)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val loadingIndicator: View = root.findViewById(R.id.loadingIndicator)

    var viewModel: WalletSendViewModel? = null
        set(value) { field = value; bindViewModel() }

    /**
     * Kotlin runs this after the property initializers above it, so numberEdit, amountInput and
     * viewModel are already assigned; moved above those declarations, it would hand twoWay null
     * views.
     */
    init {
        // While viewModel is null the lambda yields null.
        twoWay(numberEdit, { viewModel?.numberInput })
        twoWay(amountInput, { viewModel?.amountInput })
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletSendBinding(bindingComponent, view)
    }
}
