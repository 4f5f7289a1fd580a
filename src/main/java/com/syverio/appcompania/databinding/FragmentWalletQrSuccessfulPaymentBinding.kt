/*
 * Builds a receipt screen on the ViewModelBinding base. Eleven WalletReceiptRow fields are paired
 * with the view model's texts in rows, the init block registers one observe lambda per pair, and
 * render copies each text into its row. Setting viewModel stores it before calling bindViewModel.
 * With no view model, rows is empty, so the lambdas yield null and render writes nothing.
 */
package com.syverio.appcompania.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletQRSuccessfulPaymentViewModel
import unnamed.ViewModelBinding
import unnamed.WalletReceiptRow

/** Binding of fragment_wallet_qr_successful_payment: the QR payment's receipt, its rows showing the view model's texts. */
class FragmentWalletQrSuccessfulPaymentBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val cardPaymentInfo: View = root.findViewById(R.id.cardPaymentInfo)
    val storeRow = WalletReceiptRow(root.findViewById(R.id.storeRow))
    val storeNumberRow = WalletReceiptRow(root.findViewById(R.id.storeNumberRow))
    val dateRow = WalletReceiptRow(root.findViewById(R.id.dateRow))
    val hourRow = WalletReceiptRow(root.findViewById(R.id.hourRow))
    val approvalRow = WalletReceiptRow(root.findViewById(R.id.approvalRow))
    val transactionRow = WalletReceiptRow(root.findViewById(R.id.transactionRow))
    val valueRow = WalletReceiptRow(root.findViewById(R.id.valueRow))
    val tipRow = WalletReceiptRow(root.findViewById(R.id.tipRow))
    val ivaRow = WalletReceiptRow(root.findViewById(R.id.ivaRow))
    val incRow = WalletReceiptRow(root.findViewById(R.id.incRow))
    val totalRow = WalletReceiptRow(root.findViewById(R.id.totalRow))
    val shareButton: View = root.findViewById(R.id.shareButton)
    val saveButton: View = root.findViewById(R.id.saveButton)
    val closeButton: View = root.findViewById(R.id.closeButton)

    var viewModel: WalletQRSuccessfulPaymentViewModel? = null
        set(value) { field = value; bindViewModel() }

    /**
     * Rebuilt from the current viewModel on every read rather than cached, so a new view model is
     * picked up without rebuilding the pairs.
     */
    private val rows get() = viewModel?.let {
        listOf(storeRow to it.storeName, storeNumberRow to it.storeCode, dateRow to it.dateText, hourRow to it.hourText,
            approvalRow to it.approvalNumber, transactionRow to it.transactionId, valueRow to it.purchaseText,
            tipRow to it.tipText, ivaRow to it.ivaText, incRow to it.incText, totalRow to it.totalText)
    }.orEmpty()

    init {
        // The bound 11 matches the number of pairs in rows; a pair added there needs a larger
        // bound, or no lambda reads its text.
        for (i in 0 until 11) observe { rows.getOrNull(i)?.second }
    }

    override fun render() {
        // A null text value becomes an empty string, which still overwrites what the row showed
        // before.
        for ((row, text) in rows) row.value.text = text.value.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletQrSuccessfulPaymentBinding(bindingComponent, view)
    }
}
